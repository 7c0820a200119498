/*
 * Long-pressing a project row asks whether to delete that project.
 */
package lorrevel.musictrans;

import android.view.View;
import android.widget.AdapterView;

class ProjectLongClickListener implements AdapterView.OnItemLongClickListener {
	final ProjectsActivity activity;

	ProjectLongClickListener(ProjectsActivity activity) {
		this.activity = activity;
	}

	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		activity.confirmDelete(position);
		// Returning true consumes the long press, so no ordinary item click follows it.
		return true;
	}
}
