package lorrevel.musictrans;

import android.view.View;
import android.widget.AdapterView;

class ProjectItemClickListener implements AdapterView.OnItemClickListener {
	final ProjectsActivity activity;

	ProjectItemClickListener(ProjectsActivity paramProjectsActivity) {
		this.activity = paramProjectsActivity;
	}

	public void onItemClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
	
		// Clicks do nothing while an import is in progress.
		if (!activity.importing)
			activity.openProject(paramInt);
		}
}
