/*
 * Passes the left and right checkbox states of the panning dialog to the controller after each
 * click; other views are ignored.
 */
package lorrevel.musictrans.dialog;

import android.view.View;
import android.widget.CheckBox;

import lorrevel.musictrans.R;

class PanClickListener implements View.OnClickListener {
	
	final PanningController owner;

	PanClickListener(PanningController owner) {
		this.owner = owner;
	}

	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.panLeft: 
			owner.setLeftEnabled( ((CheckBox)v).isChecked() );
			break;
	
		case R.id.panRight: 
			owner.setRightEnabled( ((CheckBox)v).isChecked() );
			break;
		}
	}
}
