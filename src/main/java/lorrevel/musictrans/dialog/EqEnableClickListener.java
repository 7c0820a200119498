/*
 * Turns the equalizer on or off from the dialog's toggle checkbox, reading its checked state after
 * the click; clicks from other views are ignored.
 */
package lorrevel.musictrans.dialog;

import android.view.View;
import android.widget.CheckBox;

import lorrevel.musictrans.R;

class EqEnableClickListener implements View.OnClickListener {

	final EqualizerController owner;

	EqEnableClickListener(EqualizerController owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.eqToggle:
			owner.setEnabled(((CheckBox) v).isChecked());
			break;
		}
	}
}
