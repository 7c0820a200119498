package lorrevel.musictrans;

class UpdateProgressRunnable implements Runnable {
	final ProjectsActivity activity;
	
	private final String text;
	private final int progress;
	
	UpdateProgressRunnable(ProjectsActivity paramProjectsActivity, String paramString, int paramInt) {
		this.activity = paramProjectsActivity;
		this.text = paramString;
		this.progress = paramInt;
	}
	
	/**
	 * Touches views, so it must run on the UI thread. It also makes the progress views visible.
	 */
	public void run()
	{
		activity.messageView.setText(text);
		activity.progressBar.setProgress(progress);
		activity.setProgressVisible(true);
	}
}
