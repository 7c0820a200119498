/*
 * Keeps left and right channel switches and a pan percentage, and sends all three to the native
 * DSP together whenever any one changes. The dialog from show edits that state through
 * PanSeekListener and PanClickListener and starts from the stored values.
 */
package lorrevel.musictrans.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.PlayerControls;
import lorrevel.musictrans.R;
import lorrevel.musictrans.audio.AudioProcessor;
import lorrevel.musictrans.views.HSeekBar;

public class PanningController {

	private String[] panLabels = new String[]{"LEFT","BOTH","RIGHT"};
	private float[] panPositions = new float[]{0,0.5f,1f};

	/**
	 * Pan percentage, with 50 at the centre label BOTH.
	 */
	private int panValue = 50;
	private boolean leftEnabled = false;
	private boolean rightEnabled = false;
	
	private PlayerControls player;
	
	public PanningController(PlayerControls player) {
		this.player = player;
	}

	void setPanValue(int percent) {
		panValue = percent;
		applyPanning();
	}
	
	final void setLeftEnabled(boolean enable) {
		leftEnabled = enable;
		applyPanning();
		
		// Only the left switch also turns the processor's spectrum on or off and refreshes the
		// player view.
		AudioProcessor p = player.getProcessor();
		if (p!=null) 
			p.setSpectrumOn(enable);
		
		player.updateView();
	}

	void setRightEnabled(boolean enable) {
		rightEnabled = enable;
		applyPanning();
	}
	
	private void applyPanning() {
		NativeInterface.dspPanning(leftEnabled, rightEnabled, panValue);
	}

	/**
	 * Each setter pushes to the native DSP, so a reset makes three calls.
	 */
	public void reset() {
		setLeftEnabled(false);
		setRightEnabled(false);
		setPanValue(50);
	}
	
	public void show(Context context) {
		// Localized labels replace the English defaults each time the dialog opens.
		panLabels = new String[]{
			context.getString(R.string.pan_left),
			context.getString(R.string.pan_both),
			context.getString(R.string.pan_right),
		};

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_panning);

		dialog.setTitle("Panning Control");

		HSeekBar seek = (HSeekBar) dialog.findViewById(R.id.panSeek);
		// Attaching the listener before setProgress lets a stored value that differs from the
		// slider's current one re-send the panning.
		seek.setOnSeekBarChangeListener(new PanSeekListener(this));
		seek.setProgress(panValue);
		seek.setTickLabels(panLabels, panPositions);
		
		PanClickListener clickListener = new PanClickListener(this);
		int[] buttons = new int[]{ R.id.panLeft, R.id.panRight };
		for (int id : buttons) {
			View v = dialog.findViewById(id);
			v.setOnClickListener(clickListener);
			switch(id) {
				// setChecked does not fire the click listener, so restoring the boxes sends
				// nothing to the DSP.
				case R.id.panLeft: ((CheckBox)v).setChecked(leftEnabled);
					break;
		
				case R.id.panRight: ((CheckBox)v).setChecked(rightEnabled);
					break;
			}
		}

		dialog.show();
	}
}
