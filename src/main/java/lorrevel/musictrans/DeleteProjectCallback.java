/*
 * When the dialog is confirmed, deletes a project through ProjectManager, passing true so that
 * deleting the demo entry also hides it for good. It then refreshes the list and shows the given
 * message.
 */
package lorrevel.musictrans;

import lorrevel.core.DialogCallback;
import lorrevel.musictrans.audio.AudioFile;
import lorrevel.privcore.Alerts;

class DeleteProjectCallback extends DialogCallback {
	final ProjectsActivity activity;
	private final ProjectManager projects;
	private final AudioFile project;
	private final String doneMessage;

	DeleteProjectCallback(ProjectsActivity activity, ProjectManager projects, AudioFile project, String doneMessage)
	{
		this.activity = activity;
		this.projects = projects;
		this.project = project;
		this.doneMessage = doneMessage;
	}

	@Override
	public void onAccept()
	{
		this.projects.removeProject(this.project,true);
		this.activity.adapter.notifyDataSetChanged();
		Alerts.showMessage(this.activity, this.doneMessage);
	}
}
