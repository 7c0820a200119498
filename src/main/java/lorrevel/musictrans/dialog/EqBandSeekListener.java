/*
 * Routes each band slider move in the equalizer dialog to the controller as a band index and
 * progress value, and drops the preset spinner to its manual entry when the slider flags the
 * change.
 */
package lorrevel.musictrans.dialog;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.Spinner;

import lorrevel.musictrans.R;
import lorrevel.musictrans.SimpleSeekBarListener;
import lorrevel.musictrans.views.VSeekBar;

class EqBandSeekListener extends SimpleSeekBarListener {

	final EqualizerController owner;
	private final Dialog dialog;
	private final int[] bandIds;

	EqBandSeekListener(EqualizerController owner, Dialog dialog, int[] bandIds) {
		this.owner = owner;
		this.dialog = dialog;
		this.bandIds = bandIds;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		VSeekBar vseek = (VSeekBar) seekBar;
		if (vseek.consumeChanged())
			((Spinner) dialog.findViewById(R.id.eqPreset)).setSelection(0);
		
		int id = seekBar.getId();
		// The band index is the slider id's position in bandIds, and an id not in the array is
		// ignored.
		for (int i=0;i<bandIds.length;i++) {
			if (id == bandIds[i]) owner.setBandGain(dialog, i, progress);
		}
	}

}
