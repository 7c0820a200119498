/*
 * Runnable that WaveView posts to auto-scroll toward the cursor and refresh the overview.
 */
package lorrevel.musictrans.views;

class CursorUpdater implements Runnable {
	final WaveView view;

	CursorUpdater(WaveView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.autoScroll(view.lastCursor);
		view.updateOverlay();
	}
}
