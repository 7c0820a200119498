/*
 * Forwards clicks on the enabled check box to VoiceFilterController as its new checked state;
 * clicks from any other view are ignored.
 */
package lorrevel.musictrans.dialog;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import lorrevel.musictrans.R;

class CheckBoxClickListener implements OnClickListener {
	final VoiceFilterController owner;

	CheckBoxClickListener(VoiceFilterController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chkEnabled:
			owner.setEnabledState(((CheckBox)v).isChecked());
			break;
		}
	}
}
