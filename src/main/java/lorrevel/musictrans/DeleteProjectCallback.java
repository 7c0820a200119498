package lorrevel.musictrans;

import lorrevel.core.DialogCallback;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.privcore.Alerts;

class DeleteProjectCallback extends DialogCallback {
	final ProjectsActivity activity;
	private final ProjectManager projects;
	private final AudioFile project;
	private final String name;

	DeleteProjectCallback(ProjectsActivity paramProjectsActivity, ProjectManager paramProjectManager, AudioFile paramAudioFile, String paramString)
	{
		activity = paramProjectsActivity;
		this.projects = paramProjectManager;
		this.project = paramAudioFile;
		this.name = paramString;
	}

	@Override
	public void onAccept()
	{
		// true also hides the demo song for good when the deleted project is the demo.
		this.projects.removeProject(this.project,true);
		// Refreshes the list after removal so the deleted row disappears.
		this.activity.adapter.notifyDataSetChanged();
		Alerts.showMessage(this.activity, this.name);
	}
}
