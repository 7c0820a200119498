package lorrevel.musictrans;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.Mp3Loader;
import lorrevel.musictrans.audio.Mp3Loader2;
import lorrevel.privcore.Alerts;
import lorrevel.privcore.ProgressTask;

/**
 * Imports an audio URI, or the bundled sample, into a new project in the background.
 */
class ImportTask extends ProgressTask {
	final ProjectsActivity activity;
	private final Uri uri;
	private final ProgressCallback progressCallback;

	ImportTask(ProjectsActivity activity, Context context, String title, String message, Uri uri, ProgressCallback progressCallback) {
		
		super(context, title, message);
		this.activity = activity;

		this.uri = uri;
		this.progressCallback = progressCallback;
	}

	@Override
	public void doWork()
	{
		try {
			// The sample is read from assets as sample.mp3 and named "demo", matching DEMO_ID so
			// deletion treats it as the demo.
			boolean isSample = this.uri.toString().startsWith("sample://");
			ProjectManager projects = ProjectManager.getInstance(this.activity);
			File projectsDir = projects.getProjectsDir();
			String name = (isSample ? ProjectManager.DEMO_ID : projects.sanitizeName(this.uri.toString()));
			InputStream stream = (isSample ? this.activity.getAssets().open("sample.mp3") : this.activity.getContentResolver().openInputStream(this.uri));
			// Legacy devices decode with Mp3Loader2, others with Mp3Loader.
			AudioFile audio = (SettingsMenu.isLegacyDevice() ? new Mp3Loader2(projectsDir, name) : new Mp3Loader(projectsDir, name)).loadStream(activity.getFileName(this.uri), stream, this.progressCallback);
			// On abort or failure, removes the files of that name without changing demo
			// visibility, and an abort skips saving.
			if (activity.abortRequested || audio == null) {
				projects.removeProject(new AudioFile(new File(projectsDir, name + ".wav")), false);
			}
			if (activity.abortRequested) {
				return;
			} 
			if (audio == null) {
				throw new Exception(activity.getString(R.string.fileNotRecognized).replace("{name}", this.uri.toString()));
			}
			Log.d(ProjectsActivity.TAG, "Audio file: " + audio);
			audio.save();
			// Reloads from disk so the list picks up the newly saved JSON.
			projects.loadProjects();
		} catch (Throwable e) {
			// Rethrows the original Throwable unchanged, checked or not.
			throw rethrow(e);
		}
	}

	@Override
	public void onSuccess()
	{
		// abortRequested is cleared here, after the aborted task finishes.
		if (activity.abortRequested) {
			activity.abortRequested = false;
			Alerts.showMessage(this.activity, activity.getString(R.string.import_aborted));
		} else {
			Alerts.showMessage(this.activity, activity.getString(R.string.commit_ok));
			activity.adapter.notifyDataSetChanged();
			
		}
		activity.refreshList();
		activity.actionButton.setText(this.activity.getString(R.string.import_song));
	}

	@Override
	public void onError()
	{
		// Restores the button label and, as a loader that throws never reaches onEnd, the idle
		// state before the default error handling runs.
		activity.actionButton.setText(this.activity.getString(R.string.import_song));
		activity.importing = false;
		activity.setProgressVisible(false);
		super.onError();
	}

	// Lets checked exceptions pass through a method that does not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
