/*
 * Redraws the owner's wave view; invalidate belongs on the UI thread, so this must run there.
 */
package lorrevel.musictrans.dialog;

class WaveRefreshRunnable implements Runnable {

	final WaveController owner;

	WaveRefreshRunnable(WaveController owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.waveView.invalidate();
	}
}
