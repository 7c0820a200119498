/*
 * Gives empty start and stop tracking handlers, so subclasses need to implement only
 * onProgressChanged.
 */
package lorrevel.musictrans;

import android.widget.SeekBar;

public abstract class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	@Override public void onStartTrackingTouch(SeekBar seekBar) {}
	public void onStopTrackingTouch(SeekBar seekBar) {}
	
}
