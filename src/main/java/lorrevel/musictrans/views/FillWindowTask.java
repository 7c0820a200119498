/*
 * Background task that refills the wave view's visible peak buffer off the UI thread and logs both
 * its queue delay and its fill time. Back on the UI thread, it then asks the view to redraw.
 */
package lorrevel.musictrans.views;

import android.os.AsyncTask;
import android.util.Log;

class FillWindowTask extends AsyncTask<Void, Void, Void> {
	final WaveView view;
	private final long startTime;
	private final long startOffset;

	FillWindowTask(WaveView view, long startTime, long startOffset) {
		this.view = view;
		this.startTime = startTime;
		this.startOffset = startOffset;
	}
	@Override
	protected Void doInBackground(Void... params) {
		// Time between construction on the calling thread and the start of the background work.
		long time = (System.currentTimeMillis() - startTime);
		Log.d(WaveView.TAG, "async task delay "+time+"[ms]");
		time = System.currentTimeMillis();
		view.fillWindow();
		time = (System.currentTimeMillis() - time);
		Log.d(WaveView.TAG, "fillWindowData "+time+"[ms]");
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// skip the redraw if the view was scrolled meanwhile
		if (startOffset == view.offset) {
			view.invalidate();
		}
	}

}
