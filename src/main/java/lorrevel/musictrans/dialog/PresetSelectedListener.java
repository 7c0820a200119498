/*
 * Applies a chosen filter preset by moving each filter seek bar to the preset's stored value, and
 * records the selected spinner position on the controller.
 */
package lorrevel.musictrans.dialog;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import lorrevel.musictrans.views.HSeekBar;

class PresetSelectedListener implements OnItemSelectedListener {
	final VoiceFilterController owner;
	private final int[] barIds;
	private final Dialog dialog;

	PresetSelectedListener(VoiceFilterController owner, int[] barIds, Dialog dialog) {
		this.owner = owner;
		this.barIds = barIds;
		this.dialog = dialog;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		owner.presetIndex = position;
		// The first entry is only the instructions text
		if (position == 0)
			return;
		// Spinner position p maps to presets[p-1], and barIds must hold at least as many ids as
		// the preset has values, in the same order.
		float[] preset = VoiceFilterController.presets[position-1];
		for (int i = 0; i < preset.length; i++) {
			HSeekBar bar = (HSeekBar)dialog.findViewById(barIds[i]);
			// endDrag comes before setProgress because SeekBarListener resets the spinner only
			// while isDragging is true.
			bar.endDrag();
			// Stored values scale by 50, so 0.5 gives progress 25.
			bar.setProgress((int)(50*preset[i]));
			bar.invalidate();
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
}
