/*
 * Converts the picked percentage back to slider progress, 100% to 75, and lets the slider's
 * listener apply it.
 */
package lorrevel.musictrans.dialog;

import android.widget.NumberPicker;

class SpeedPickerListener implements NumberPicker.OnValueChangeListener {
	
	final SpeedController owner;
	SpeedPickerListener(SpeedController owner) {
		this.owner = owner;
	}
	
	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
		owner.speedBar.setProgress( newValue-25 );
	}
}
