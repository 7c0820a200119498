package lorrevel.musictrans;

import android.net.Uri;

class ProgressReporter implements ProgressCallback {
	final ProjectsActivity activity;
	private final Uri uri;
	int progress;

	ProgressReporter(ProjectsActivity paramProjectsActivity, Uri paramUri) {
		activity = paramProjectsActivity;
		uri = paramUri;
		progress = 0;
	}
	
	@Override
	public void onStart() {}

	@Override
	public boolean onProgress(long i, long max) {
		// Scales to the bar's range: i=250 of max=1000 on a 100-step bar gives 25. A max of 0
		// divides by zero.
		final int progress = (int) (activity.progressBar.getMax() * i / max);
		// An unchanged step skips the UI update but still reports abort state.
		if (progress == this.progress) {
			return (!activity.importPending);
		}
		this.progress = progress;
		activity.updateProgress(uri, progress);
		return (!activity.importPending);
	}

	@Override
	public void onEnd() {
		// Clears the flag that blocks item clicks during import.
		activity.importing = false;
	}
}
