/*
 * Raises the spectrum octave by one step when the up button is tapped, then updates the enabled
 * state of both octave buttons and the note labels for the new octave.
 */
package lorrevel.musictrans;

import android.view.View;
import android.widget.ImageButton;

class OctaveUpClickListener implements View.OnClickListener {
	final PlayerActivity activity;
    private final ImageButton downButton;
    private final ImageButton upButton;
    
    OctaveUpClickListener(PlayerActivity activity,ImageButton downButton, ImageButton upButton) {
    	this.activity = activity;
        this.downButton = downButton;
        this.upButton = upButton;
    }
    
    @Override
    public void onClick(final View v) {
      		// The processor returns the new octave. When there is no engine, or it is stopped or
      		// paused, the value is also sent straight to the native spectrum.
      		int newOctave = activity.getProcessor().increaseOctave();  		
    		if (activity.engine == null || !activity.engine.isRunning() || activity.engine.isPaused()) {
    			NativeInterface.dspSpectrumSetOctave(newOctave);
    	    } 
            // Valid octaves run from 0 to NativeInterface.maxOctave. Each button is disabled
            // at its end of that range.
            downButton.setEnabled(newOctave > 0);
            upButton.setEnabled(newOctave < NativeInterface.maxOctave);
            activity.updateNoteLabels(newOctave);
    }
}
