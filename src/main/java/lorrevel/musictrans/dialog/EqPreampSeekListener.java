/*
 * Stores each preamp slider value on the controller, where it is kept for the next dialog and for
 * re-enabling, then applies it unforced, so it takes effect only while the equalizer is on.
 */
package lorrevel.musictrans.dialog;

import android.widget.SeekBar;

import lorrevel.musictrans.SimpleSeekBarListener;

class EqPreampSeekListener extends SimpleSeekBarListener {

	final EqualizerController owner;

	EqPreampSeekListener(EqualizerController owner) {
		this.owner = owner;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		owner.preampValue = progress;
		owner.setPreamp(progress, false);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar) {	}
}
