/*
 * Opens the tapped project by its list position, but ignores taps while ProjectsActivity.importing
 * is set.
 */
package lorrevel.musictrans;

import android.view.View;
import android.widget.AdapterView;

class ProjectItemClickListener implements AdapterView.OnItemClickListener {
	final ProjectsActivity activity;

	ProjectItemClickListener(ProjectsActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
	
		if (!activity.importing)
			activity.openProject(position);
		}
}
