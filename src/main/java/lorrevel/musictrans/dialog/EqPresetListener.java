/*
 * Applies a chosen equalizer preset by moving each band slider, whose change listener then sends
 * the gain on to the controller.
 */
package lorrevel.musictrans.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import lorrevel.musictrans.audio.Equalizer;
import lorrevel.musictrans.views.VSeekBar;

class EqPresetListener implements AdapterView.OnItemSelectedListener {

	final EqualizerController owner;
	private final int[] bandIds;
	private final Dialog dialog;

	EqPresetListener(EqualizerController owner, int[] bandIds, Dialog dialog) {
		this.owner = owner;
		this.bandIds = bandIds;
		this.dialog = dialog;
	}

	public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
		
		// Stored even for the manual entry at position 0, which leaves the sliders as they are;
		// position n maps to preset n-1.
		owner.presetIndex = pos;
		if (pos==0) return;
		
		float[] preset = Equalizer.getPreset(pos-1);
		for (int i=0;i<preset.length;i++) {
			VSeekBar seek = (VSeekBar) dialog.findViewById(bandIds[i]);
			// Clearing the flag before setProgress keeps this programmatic move from switching the
			// spinner back to manual. A preset value of 0.5 gives progress 40.
			seek.clearChanged();
			seek.setProgress((int) (preset[i] * 80.0F));
			seek.refreshLayout();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

}
