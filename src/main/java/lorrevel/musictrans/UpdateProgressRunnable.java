/*
 * Applies one import progress update to the projects screen: message text and bar position, and
 * makes the progress area visible.
 */
package lorrevel.musictrans;

class UpdateProgressRunnable implements Runnable {
	final ProjectsActivity activity;
	
	private final String text;
	private final int progress;
	
	UpdateProgressRunnable(ProjectsActivity activity, String text, int progress) {
		this.activity = activity;
		this.text = text;
		this.progress = progress;
	}
	
	/**
	 * Changes views, so it has to run on the UI thread.
	 */
	public void run()
	{
		activity.messageView.setText(text);
		activity.progressBar.setProgress(progress);
		activity.setProgressVisible(true);
	}
}
