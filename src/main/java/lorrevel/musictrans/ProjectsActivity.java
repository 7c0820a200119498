/*
 * Imports start from the picker result, from a file the screen was opened with, or from the demo
 * row. An import sets importing, turns the action button into abort, shows the progress views and
 * runs ImportTask in the background, which reports back through updateProgress. importing and
 * abortRequested are shared between the UI listeners and the running import, and onStart repeats
 * the licence check each time the screen comes to the front.
 */
package lorrevel.musictrans;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.UUID;

import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.licensing.LicenseManager;
import lorrevel.privcore.Alerts;

/**
 * Launcher screen: lists the projects, imports songs into new projects and opens them in the player.
 */
public class ProjectsActivity extends Activity {
	public static final String TAG = ProjectsActivity.class.getSimpleName();
	/**
	 * The URI ImportTask reads as assets/sample.mp3.
	 */
	private static final String DEMO_URI = "sample://demo";

	ProjectManager projects;
	ProjectListAdapter adapter;
	/**
	 * Set while a file is decoded; cleared by ProgressReporter.onEnd, or ImportTask.onError.
	 */
	boolean importing = false;
	/**
	 * Set by the action button to abort the running import; cleared by ImportTask.onSuccess.
	 */
	boolean abortRequested = false;
	Button actionButton;
	ProgressBar progressBar;
	TextView messageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projects);
		actionButton = (Button) findViewById(R.id.actionButton);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		messageView = (TextView) findViewById(R.id.messageView);
		ListView list = (ListView) findViewById(R.id.projectList);

		projects = ProjectManager.getInstance(this);
		adapter = new ProjectListAdapter(this);
		// The adapter gets the same ProjectManager instance that the rest of the screen changes.
		adapter.setProjects(projects);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new ProjectItemClickListener(this));
		list.setOnItemLongClickListener(new ProjectLongClickListener(this));
		actionButton.setOnClickListener(new ActionButtonListener(this));
		// The progress bar and message stay hidden until an import begins.
		setProgressVisible(false);

		// Opened with an audio file: import it once the user agrees.
		Uri uri = getIntent().getData();
		// A screen opened without data, as from the launcher, asks nothing.
		if (uri != null) {
			String question = getString(R.string.projects_open_question).replace("{name}", getFileName(uri));
			Alerts.showConfirm(this, getString(R.string.projects_open_title), question, new OpenUriCallback(this, uri));
		}
	}

	/**
	 * Checks the licence each time the screen comes to the front, so coming back from the store
	 * page asks again.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Every check gets a fresh LicenseManager with a new random UUID string, and its result
		// goes to LicenseCheckCallback, which can only bring up the purchase dialog.
		LicenseManager manager = new LicenseManager(this, UUID.randomUUID().toString());
		new LicenseTask(manager, new LicenseCheckCallback(this)).execute(new Void[0]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the file picker opened by ImportCallback.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// A cancelled picker returns a different result code and imports nothing.
			importFile(data.getData());
		}
	}

	void setProgressVisible(boolean visible) {
		// GONE rather than INVISIBLE, so the hidden views take up no space in the layout.
		int visibility = (visible ? View.VISIBLE : View.GONE);
		progressBar.setVisibility(visibility);
		messageView.setVisibility(visibility);
	}

	/**
	 * Called from the import thread; the views are changed on the UI thread.
	 */
	void updateProgress(Uri uri, int progress) {
		// The text is built on the calling thread, where getFileName may query the content
		// resolver.
		String text = getString(R.string.projects_importing).replace("{name}", getFileName(uri));
		runOnUiThread(new UpdateProgressRunnable(this, text, progress));
	}

	void refreshList() {
		setProgressVisible(false);
		// Hides the progress views, then has the list redraw its rows from the adapter.
		adapter.notifyDataSetChanged();
	}

	/**
	 * The fileless demo row imports the bundled sample; any other row opens in the player.
	 */
	void openProject(int index) {
		AudioFile project = projects.getProject(index);
		if (project.getFile() == null) {
			importFile(Uri.parse(DEMO_URI));
		} else {
			// The list position is passed as the project index, so it must match ProjectManager's
			// order.
			startActivity(new Intent(this, PlayerActivity.class).putExtra(PlayerActivity.EXTRA_PROJECT, index));
		}
	}

	void confirmDelete(int index) {
		AudioFile project = projects.getProject(index);
		String name = project.getTitle();
		// Both strings are built now, so DeleteProjectCallback can report the deletion using the
		// title the project had.
		String question = getString(R.string.projects_delete_question).replace("{name}", name);
		String done = getString(R.string.projects_deleted).replace("{name}", name);
		Alerts.showConfirm(this, getString(R.string.projects_delete_title), question, new DeleteProjectCallback(this, projects, project, done));
	}

	void importFile(Uri uri) {
		// The flag is set before the task starts, so from here on a tap on the action button
		// aborts rather than importing again.
		importing = true;
		actionButton.setText(getString(R.string.projects_abort_import));
		String message = getString(R.string.projects_importing).replace("{name}", getFileName(uri));
		// Running the runnable in place shows the progress at 0 at once.
		new UpdateProgressRunnable(this, message, 0).run();
		new ImportTask(this, this, getString(R.string.import_song), message, uri, new ProgressReporter(this, uri)).execute(new Void[0]);
	}

	/**
	 * The display name of a content URI, else the last path segment, else the whole URI (the
	 * sample's URI has no path).
	 */
	String getFileName(Uri uri) {
		String name = null;
		if ("content".equals(uri.getScheme())) {
			// Only content URIs carry a display name, and the query asks for that single column.
			Cursor cursor = getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null) {
				// An empty cursor leaves name null, which falls through to the last path segment.
				if (cursor.moveToFirst()) name = cursor.getString(0);
				cursor.close();
			}
		}
		if (name == null) name = uri.getLastPathSegment();
		if (name == null) name = uri.toString();
		return name;
	}
}
