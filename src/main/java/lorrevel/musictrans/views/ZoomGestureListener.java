/*
 * Maps the accumulated pinch factor, held between 1 and 30, to zoom levels 10 down to 0; e.g. a
 * factor of 7.5 gives 10 - 2 = 8.
 */
package lorrevel.musictrans.views;

import android.view.ScaleGestureDetector;

class ZoomGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	final WaveView view;

	ZoomGestureListener(WaveView view) {
		this.view = view;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		view.pinchScale *= detector.getScaleFactor();
		view.pinchScale = Math.max(1, Math.min(view.pinchScale, 30));
		int zoom = 10 - (int) (view.pinchScale / 3);
		view.setZoom(zoom);
		view.refreshWindow();
		return true;
	}
}
