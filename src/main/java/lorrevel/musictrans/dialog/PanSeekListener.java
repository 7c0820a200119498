/*
 * Sends every pan slider position, including programmatic ones, to the controller as the pan
 * percentage.
 */
package lorrevel.musictrans.dialog;

import android.widget.SeekBar;

import lorrevel.musictrans.SimpleSeekBarListener;

class PanSeekListener extends SimpleSeekBarListener {
	
	final PanningController owner;

	PanSeekListener(PanningController owner) {
		this.owner = owner;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		owner.setPanValue(progress);
	}
}
