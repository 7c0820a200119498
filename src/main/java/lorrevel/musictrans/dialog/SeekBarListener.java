/*
 * Routes seek bar changes to VoiceFilterController: the tempo bar sets the removal amount, and the
 * low and mid bars set the low and high cuts.
 */
package lorrevel.musictrans.dialog;

import android.app.Dialog;
import android.widget.SeekBar;
import android.widget.Spinner;

import lorrevel.musictrans.R;
import lorrevel.musictrans.SimpleSeekBarListener;
import lorrevel.musictrans.views.HSeekBar;

class SeekBarListener extends SimpleSeekBarListener {
	final VoiceFilterController owner;
	private final Dialog dialog;

	SeekBarListener(VoiceFilterController owner, Dialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		HSeekBar bar = (HSeekBar)seekBar;
		// Moving a filter bar by hand leaves the current preset
		if (bar.isDragging())
			if (seekBar.getId() == R.id.lowBar || seekBar.getId() == R.id.midBar) {
				((Spinner)dialog.findViewById(R.id.presetSpinner)).setSelection(0);
				
			}
		switch (seekBar.getId()) {
		case R.id.tempoBar:
			owner.setRemovalAmount(progress);
			break;
		case R.id.lowBar:
			owner.setLowCut(progress);
			break;
		case R.id.midBar:
			owner.setHighCut(progress);
			break;
		}
	}
}
