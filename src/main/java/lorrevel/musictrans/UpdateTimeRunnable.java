/*
 * Carries one playback position from the playback thread to the waveform cursor.
 */
package lorrevel.musictrans;

class UpdateTimeRunnable implements Runnable {
	final PlayerActivity activity;

	/**
	 * Fixed at construction, so each update needs a new runnable.
	 */
	private final int position;

	UpdateTimeRunnable(PlayerActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	/**
	 * Posted from the playback thread, runs on the UI thread. A position that arrives once
	 * playback is stopped is not shown.
	 */
	public void run()
	{
		if (activity.engine.isRunning()) activity.waveController.updateCursor(position);
	}
}
