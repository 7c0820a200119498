/*
 * Links the speed slider, its button label and a picker dialog to the player's tempo. Slider
 * progress p is shown as p+25 percent and passed to setTempo unchanged, while the picker works in
 * percent and writes back through the slider, so every path ends in setSpeed. bind must run before
 * the other methods.
 */
package lorrevel.musictrans.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;

import lorrevel.musictrans.PlayerControls;
import lorrevel.musictrans.R;
import lorrevel.musictrans.views.HSeekBar;

public class SpeedController {

	private PlayerControls player;
	
	HSeekBar speedBar;
	String[] speedLabels = new String[]{"25%","50%","75%","100%","125%"};
	float[] speedPositions = new float[]{0,0.25f, 0.50f, 0.75f, 1f };
	Button speedButton = null;
	
	public void resetSpeed() {
		// 75 is the progress that is labelled as 100%.
		setSpeed(75);
	}

	protected void setSpeed(int progress) {
		speedButton.setText((25+progress) + "%");
		player.setTempo(progress);
	}

	public void show(Context context, int value) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_speed);
		NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.speedNumberPicker);
		picker.setMinValue(25);
		picker.setMaxValue(125);
		// The picker range of 25 to 125 percent covers progress 0 to 100.
		picker.setValue(25+speedBar.getProgress());

		picker.setOnValueChangedListener(new SpeedPickerListener(this));
		dialog.show();
	}

	public void bind(PlayerControls player, View main) {
		this.player = player;
		speedButton = (Button) main.findViewById(R.id.buttonSpeed);
		speedBar = (HSeekBar) main.findViewById(R.id.speedBar);
		speedBar.setOnSeekBarChangeListener(new SpeedSeekListener(this));
		speedBar.setProgress((int) (speedBar.getMax() * 0.75));
		speedBar.setTickLabels(speedLabels, speedPositions);
		speedButton.setOnClickListener(new SpeedButtonListener(this, player));
	}
}
