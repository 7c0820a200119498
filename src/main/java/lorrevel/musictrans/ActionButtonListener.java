/*
 * Click handler for the projects screen's action button, whose role follows
 * ProjectsActivity.importing: during an import it only raises the abort flag; otherwise it asks
 * for confirmation before importing.
 */
package lorrevel.musictrans;

import android.view.View;

import lorrevel.privcore.Alerts;

class ActionButtonListener implements View.OnClickListener {
	final ProjectsActivity activity;

	ActionButtonListener(ProjectsActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		// While an import runs the button aborts it; otherwise it asks, then opens the picker.
		if (activity.importing) {
			activity.abortRequested = true;
		} else {
			Alerts.showConfirm(activity, activity.getString(R.string.import_song), activity.getString(R.string.projects_import_question), new ImportCallback(activity));
		}
	}
}
