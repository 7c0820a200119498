/*
 * Owns the spectrum display loop: start launches a SpectrumThread that refreshes the shared 60-bin
 * spectrum into the bound spectrum and piano views, stop ends it through the static running flag,
 * and setUpdating pauses the refresh while blanking the views. It also hands piano key presses to
 * PianoKeyHandler, which keeps the playing tone here and reads octave from here. bind must come
 * before start, setColorsEnabled and resetSpectrum, which use the views.
 */
package lorrevel.musictrans.dialog;

import android.util.Log;

import lorrevel.musictrans.audio.TonePlayer;
import lorrevel.musictrans.views.PianoView;
import lorrevel.musictrans.views.SpectrumView;

public class SpectrumController {

	private static final int LOW_KEY_OFFSET = 30;
	static final int CENTER_KEY = 30+27;
	static final float A4_FREQUENCY = 440;
	
	/**
	 * Static, so stop on any instance ends every running spectrum thread.
	 */
	static volatile boolean running = false;
	static float[] spectrum = new float[60];
	
	SpectrumView spectrumView;
	PianoView pianoView;
	volatile Thread thread = null;
	volatile boolean updating = true;
	
	TonePlayer tone = null;
	int octave = 0;
	
	private void startThread() {
		// Only one thread at a time; SpectrumThread clears the field when it exits, allowing a new
		// start. A thread that was stopped but has not exited yet keeps running.
		running = true;
		if (thread==null) {
			thread = new SpectrumThread(this);
			thread.start();
		}
	}

	public void start() {
		startThread();
	}
	
	public void setOctave(int octave) {
		this.octave = octave;
	}
	
	public void bind(SpectrumView spectrumView, PianoView pianoView) {
		this.spectrumView = spectrumView;
		this.pianoView = pianoView;
		pianoView.setOnPianoKeyListener(new PianoKeyHandler(this));
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
		if (!updating)
			resetSpectrum();
	}

	public void stop() {
		running = false;
	}

	public void setColorsEnabled(boolean enabled) {
		pianoView.setUseColors(enabled);
	}

	public void resetSpectrum() {
		Log.d("Spectrum","Spectrum Reset");
		for (int i=0;i<spectrum.length;i++)
			spectrum[i] = 0;
		spectrumView.setSpectrum(spectrum);
		pianoView.setSpectrum(spectrum);
		spectrumView.postInvalidate();
		pianoView.postInvalidate();
	}

}
