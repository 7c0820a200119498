/*
 * Applies every speed slider change, user or programmatic, through setSpeed, which updates the
 * label and the tempo.
 */
package lorrevel.musictrans.dialog;

import android.widget.SeekBar;

import lorrevel.musictrans.SimpleSeekBarListener;

class SpeedSeekListener extends SimpleSeekBarListener {
	
	final SpeedController owner;
	SpeedSeekListener(SpeedController owner) {
		this.owner = owner;
	}
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		owner.setSpeed(progress);
	}
}
