/*
 * Builds the voice filter dialog and keeps its state between showings: removal amount, low and
 * high cut, the enabled flag and the preset choice. The bar, spinner and check box listeners are
 * given this controller and report back through its setters. The setters store each value and push
 * it to the player's current AudioProcessor when there is one. Each show() builds a new dialog
 * from the stored fields.
 */
package lorrevel.musictrans.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lorrevel.musictrans.PlayerControls;
import lorrevel.musictrans.R;
import lorrevel.musictrans.audio.AudioProcessor;
import lorrevel.musictrans.views.HSeekBar;

public class VoiceFilterController {
	private static final String[] percentLabels = new String[] { "0%", "25%",
			"50%", "75%", "100%" };
	private static final float[] percentValues = new float[] { 0, 0.25f, 0.5f,
			0.75f, 1f };

	/**
	 * Static, and filled with localized text on every show(), so the labels are blank until the
	 * first call.
	 */
	private static final String[] lowLabels = new String[] { "", "", "" };
	private static final float[] lowValues = new float[] { 0f, 0.5f, 1f };
	private static final String[] highLabels = new String[] { "", "", "" };
	private static final float[] highValues = new float[] { 0f, 0.5f, 1f };
	private PlayerControls player;
	private TextView rangeText;
	/**
	 * A percent from 0 to 100; the processor receives it as a fraction, so 75 becomes 0.75.
	 */
	private int removalAmount = 100;
	/**
	 * Raw bar progress. The processor gets 50 - highCut as its high cut, so a highCut of 0 sends
	 * 50 and 20 sends 30.
	 */
	private int highCut = 0, lowCut = 0;

	private boolean enabled = false;
	/**
	 * Spinner position, where 0 is the instructions entry and not a preset.
	 */
	int presetIndex = 0;

	// Bar positions (as a fraction of 50) for each preset, in the order of the spinner entries after the first
	static final float[][] presets = new float[][] {
		new float[] {0, 0},
		new float[] {0.4f, 0.3f},
		new float[] {0.5f, 0.2f},
	};
	
	public VoiceFilterController(PlayerControls player) {
		this.player = player;
	}

	private void initPresetSpinner(Dialog dialog) {
		Resources res = dialog.getContext().getResources();
		String[] presetLabels = new String[] { 
				res.getString(R.string.lblNone),
				res.getString(R.string.lblSongPopLite), 
				res.getString(R.string.lblSongPop)};
		List<String> items = new ArrayList<String>();
		items.add(res.getString(R.string.lblPreset_Instructions));
		for (String l : presetLabels)
			items.add(l);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(dialog.getContext(),
				android.R.layout.simple_spinner_item, items);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Spinner presetSpinner = (Spinner) dialog.findViewById(R.id.presetSpinner);
		presetSpinner.setAdapter(adapter);
		// The listener is given only the low and mid bars; the removal bar is not among them.
		int[] barIds = new int[] {R.id.lowBar, R.id.midBar};
		presetSpinner.setOnItemSelectedListener(new PresetSelectedListener(this, barIds, dialog));
		presetSpinner.setSelection(presetIndex);
	}

	private void updateRangeText() {
		AudioProcessor p = player.getProcessor();
		if (p == null)
			return;

		// Both cuts are pushed before the frequencies are read back, so the label shows what the
		// processor now uses.
		p.setHighCut(50 - highCut);
		p.setLowCut(lowCut);
		int low = (int) p.getLowFrequency();
		int high = (int) p.getHighFrequency();
		// rangeText stays null until the first show(), so reset() can push the cuts to the
		// processor without a label.
		if (rangeText != null) {
			String text = rangeText.getContext().getResources()
					.getString(R.string.lblVoiceFilterFormat)
					.replace("{low}", String.valueOf(low))
					.replace("{high}", String.valueOf(high));
			rangeText.setText(text);
		}
	}

	final void setRemovalAmount(int progress) {
		AudioProcessor p = player.getProcessor();
		// Stored even without a processor, so the next show() restores the bar.
		removalAmount = progress;
		if (p != null) {
			p.setVoiceRemovalAmount(progress / 100f);
		}
	}

	public void reset() {
		highCut=0;
		lowCut=0;
		// Selects the instructions entry. The cut fields were cleared first, so updateRangeText
		// below sends a low cut of 0 and a high cut of 50.
		presetIndex = 0;
		setEnabledState(false);
		setRemovalAmount(100);
		updateRangeText();
	}
	
	protected void setHighCut(int progress) {
		highCut = progress;
		updateRangeText();
	}

	public void show(Context context) {
		lowLabels[0] = context.getString(R.string.lblLowSpeakers);
		lowLabels[1] = context.getString(R.string.lblLowUltrasonics);
		lowLabels[2] = context.getString(R.string.lblLowUltrasonicOrbiters);

		highLabels[0] = context.getString(R.string.lblHighVocals);
		highLabels[1] = context.getString(R.string.lblHighSpeakers);
		highLabels[2] = context.getString(R.string.lblHighUltrasonics);

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.stereo_dialog);

		rangeText = (TextView) dialog.findViewById(R.id.lbl_tuner_range);
		initPresetSpinner(dialog);
		
		int[] barIds = new int[] { R.id.tempoBar, R.id.lowBar, R.id.midBar };

		SeekBarListener barListener = new SeekBarListener(this, dialog);
		for (int id : barIds) {
			HSeekBar bar = (HSeekBar) dialog.findViewById(id);
			bar.setOnSeekBarChangeListener(barListener);
			switch (bar.getId()) {
			case R.id.tempoBar:
				bar.setTickLabels(percentLabels, percentValues);
				bar.setProgress(removalAmount);
				break;
			case R.id.lowBar:
				bar.setTickLabels(lowLabels, lowValues);
				bar.setProgress(lowCut);
				break;
			case R.id.midBar:
				bar.setInverted(true);
				bar.setTickLabels(highLabels, highValues);
				bar.setProgress(highCut);
				break;
			}
		}

		CheckBoxClickListener clickListener = new CheckBoxClickListener(this);
		for (int id : new int[] { R.id.chkEnabled }) {
			View view = dialog.findViewById(id);
			if (id == R.id.chkEnabled) {
				CheckBox checkBox = (CheckBox) view;
				checkBox.setChecked(enabled);
			}
			view.setOnClickListener(clickListener);
		}
		// Pushes the stored cuts to the processor and fills the label before the dialog appears.
		updateRangeText();
		dialog.show();
	}

	protected void setEnabledState(boolean enabled) {
		AudioProcessor p = player.getProcessor();
		if (p != null) {
			// enabled changes only when a processor exists, while the player view is refreshed
			// either way.
			this.enabled = enabled;
			p.setVoiceRemoval(enabled);
		}
		player.updateView();		
	}

	protected void setLowCut(int progress) {
		lowCut = progress;
		updateRangeText();
	}	
}
