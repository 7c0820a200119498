package lorrevel.musictrans;

import android.view.View;
import android.widget.AdapterView;

class ProjectLongClickListener implements AdapterView.OnItemLongClickListener {
	final ProjectsActivity activity;

	ProjectLongClickListener(ProjectsActivity paramProjectsActivity) {
		activity = paramProjectsActivity;
	}

	public boolean onItemLongClick(AdapterView paramAdapterView, View paramView, int paramInt, long paramLong) {
		activity.confirmDelete(paramInt);
		return true;
	}
}
