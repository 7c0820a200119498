/*
 * Holds the equalizer state (on/off, ten band slider values, preset position, preamp value) and
 * pushes it to the native DSP and the player's audio processor, while the dialog built by show
 * mirrors and edits that state. The band sliders, preset spinner, toggle and preamp slider each
 * report through a small listener into setBandGain, setEnabled or setPreamp. While the dialog is
 * open, a VU meter updater polls the peak level on the handler, and dismissing the dialog clears
 * meterRunning to end that loop.
 */
package lorrevel.musictrans.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.PlayerControls;
import lorrevel.musictrans.R;
import lorrevel.musictrans.audio.AudioProcessor;
import lorrevel.musictrans.audio.Equalizer;
import lorrevel.musictrans.views.VSeekBar;
import lorrevel.musictrans.views.VUMeter;

public class EqualizerController {

	/**
	 * Delay in milliseconds between VU meter polls.
	 */
	static int meterIntervalMs = 40;
	// value label of each band, in the same order as the band seek bars
	static final int[] bandValueIds = {
		R.id.eqValue2,
		R.id.eqValue3,
		R.id.eqValue4,
		R.id.eqValue5,
		R.id.eqValue6,
		R.id.eqValue7,
		R.id.eqValue8,
		R.id.eqValue9,
		R.id.eqValue10,
		R.id.eqValue11,
	};
	
	static final String[] bandLabels = {
		"",
		"",
		"",
		"",
	};

	/**
	 * Fractions along each slider at which the matching label strings are drawn.
	 */
	static final float[] bandPositions = {0,0.4f,0.8f,1f};
	static final String[] preampLabels = {"MIN","","MAX"};
	static final float[] preampPositions = {0,0.5f,1f};
	
	private boolean enabled = false;
	/**
	 * Slider progress values, not decibels; 80 is 0 dB under setBandGain's mapping.
	 */
	private int[] bandGains = new int[10];
	private static int defaultBandGain = 80;
	/**
	 * Spinner position, where 0 is the manual entry and n is preset n-1.
	 */
	int presetIndex = 0;
	/**
	 * Preamp slider value kept while disabled, so setEnabled(true) can restore it.
	 */
	int preampValue = 50;
	
	private PlayerControls player;
	Handler handler;
	boolean meterRunning = false;
	
	public EqualizerController(PlayerControls player) { 
		this.player = player;
		// new Handler() binds to the looper of the constructing thread, so the VU meter polling
		// runs on that thread.
		handler = new Handler();
	}
	
    
	final void setBandGain(Dialog dialog, int index, int value) {
        bandGains[index] = value;
        // Progress maps to half a decibel per step around 80: 80 gives 0 dB, 100 gives +10 dB and
        // 0 gives -40 dB. The label truncates, so 81 (0.5 dB) shows 0dB.
        float gain = (float) value / 2 - 40;
		AudioProcessor p = player.getProcessor();
		if (p != null)
			p.setBandGain(index, gain);
        // A null dialog, as passed by reset, skips the label update.
        if (dialog!=null) {
	        TextView valText = (TextView)dialog.findViewById(bandValueIds[index]);
	        valText.setText( 
	        	(((int)gain>0)?"+":"") + (int)gain + "dB");
        }
	}

	void setEnabled(boolean enabled) {
		this.enabled = enabled;
		
		NativeInterface.dspEQEnable(enabled?1:0);
		// Disabling forces the preamp to 50, which is unity gain, because an unforced call would
		// be skipped once enabled is false; enabling restores the stored slider value.
		setPreamp(enabled ? preampValue : 50, true);
		
		AudioProcessor p = player.getProcessor();
		if (p!=null) p.setFilterOn(enabled);
		
		player.updateView();
	}

	public void reset() {
		setEnabled(false);
		
		// Goes back to the manual preset with every band at 80, which setBandGain maps to 0 dB;
		// passing null skips the labels since no dialog need be open.
		presetIndex = 0;
		for (int i=0;i<bandGains.length;i++)
			bandGains[i] = defaultBandGain;
		for (int i=0;i<bandGains.length;i++)
			setBandGain(null, i, bandGains[i]);
	}

	/**
	 * Sets the pre-amp gain from a percentage, 50 being unity gain.
	 * The gain is only applied while the equalizer is enabled or when forced.
	 * @param perc
	 * @param force
	 */
	protected void setPreamp(int perc, boolean force) {
		// Each 40 percent is one unit of linear gain: 50 gives 1.0, 90 gives 2.0 and 10 gives 0.0,
		// and anything below 10 is clamped to 0.
		float gain = 1f + ((float)perc-50)/40;
		if (gain < 0) gain = 0;
		if (enabled || force)
			NativeInterface.dspSetPreamp(gain);
	}

	public void show(Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_main);

		final int[] seekIds = new int[]{
			R.id.eqSeek2,
			R.id.eqSeek3,R.id.eqSeek4,R.id.eqSeek5,
			R.id.eqSeek6,R.id.eqSeek7,R.id.eqSeek8,
			R.id.eqSeek9,R.id.eqSeek10,R.id.eqSeek11
		};
		EqBandSeekListener bandListener = new EqBandSeekListener(this, dialog, seekIds);

		int index = 0;
		for (int seekId : seekIds) {
			VSeekBar seek = (VSeekBar) dialog.findViewById(seekId);
			// setProgress reaches setBandGain only when the value changes, so the label is set here.
			setBandGain(dialog, index, bandGains[index]);
			seek.setOnSeekBarChangeListener(bandListener);
			seek.setProgress(bandGains[index++]);
			seek.setLabels(bandLabels,bandPositions);
		}
		
		EqEnableClickListener toggleListener = new EqEnableClickListener(this);
		int [] ids = {R.id.eqToggle};
		for (int id : ids) {
			View view = dialog.findViewById(id);
			view.setOnClickListener(toggleListener);
			switch(id) {
			case R.id.eqToggle:
				CheckBox chk=(CheckBox)view;
				chk.setChecked(enabled);
				break;
			}
		}
		
		String[] presets = Equalizer.getLabels(context);
		List<String> spinnerArray =  new ArrayList<String>();
		spinnerArray.add(context.getString(R.string.eq_manual));
		
		for (String s : presets)
			spinnerArray.add(s);
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
		        dialog.getContext(), android.R.layout.simple_spinner_item, spinnerArray);
		spinnerArrayAdapter.setDropDownViewResource(
		        android.R.layout.simple_spinner_dropdown_item);
		Spinner presetSpinner = (Spinner) dialog.findViewById(R.id.eqPreset);
		presetSpinner.setAdapter(spinnerArrayAdapter);
		presetSpinner.setOnItemSelectedListener(new EqPresetListener(this, seekIds, dialog));
		// The listener is set before the stored position is restored, so a stored preset goes back
		// through EqPresetListener and repositions the sliders.
		presetSpinner.setSelection(presetIndex);

		int eqPadding = dialog.findViewById(R.id.eqSeek2).getPaddingLeft();
		
		VUMeter meter = (VUMeter) dialog.findViewById(R.id.eqMeter);
		meter.setPadding(0,eqPadding,0,eqPadding);
		
		VSeekBar seekPre = (VSeekBar) dialog.findViewById(R.id.eqPreamp);
		seekPre.setProgress(preampValue);
		seekPre.setLabels(preampLabels, preampPositions);
		seekPre.setOnSeekBarChangeListener(new EqPreampSeekListener(this));
		// Must be set before posting, as the updater stops at once when the flag is false.
		meterRunning = true;
		handler.postDelayed(new VUMeterUpdater(this, meter), meterIntervalMs);
		
		dialog.setOnDismissListener(new EqDismissListener(this));
		dialog.show();
	}
	
	
	
}
