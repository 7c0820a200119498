package lorrevel.musictrans;

import android.net.Uri;

class ProgressReporter implements ProgressCallback {
	final ProjectsActivity activity;
	private final Uri uri;
	int progress;

	ProgressReporter(ProjectsActivity activity, Uri uri) {
		this.activity = activity;
		this.uri = uri;
		progress = 0;
	}
	
	@Override
	public void onStart() {}

	@Override
	public boolean onProgress(long done, long total) {
		// Scales to the bar's range: done=250 of total=1000 on a 100-step bar gives 25. A total of 0
		// divides by zero.
		final int progress = (int) (activity.progressBar.getMax() * done / total);
		// An unchanged step skips the UI update but still reports abort state.
		if (progress == this.progress) {
			return (!activity.abortRequested);
		}
		this.progress = progress;
		activity.updateProgress(uri, progress);
		return (!activity.abortRequested);
	}

	@Override
	public void onEnd() {
		// Clears the flag that blocks item clicks during import.
		activity.importing = false;
	}
}
