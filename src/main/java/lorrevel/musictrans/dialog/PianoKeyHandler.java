/*
 * Starts a TonePlayer at the pressed piano key's pitch and stops it on release, keeping at most
 * one tone on the controller.
 */
package lorrevel.musictrans.dialog;

import lorrevel.musictrans.audio.TonePlayer;
import lorrevel.musictrans.views.PianoKeyListener;

class PianoKeyHandler implements PianoKeyListener {

	final SpectrumController owner;

	PianoKeyHandler(SpectrumController owner) {
		this.owner = owner;
	}

	@Override
	public void onKeyReleased() {
		owner.tone.requestStop();
		owner.tone = null;
	}

	@Override
	public void onKeyPressed(int keyNumber) {
		// A tone still playing is stopped first. With octave 1 the reference key becomes 45, so
		// key 57 gives 880 Hz and key 45 gives 440 Hz.
		if (owner.tone!=null) onKeyReleased();
		// key 57 is A4 (440 Hz) at octave 0, each octave shifts it by 12 keys
		float freq = (float) Math.pow(2, (keyNumber-(SpectrumController.CENTER_KEY-12*owner.octave)) / 12f) * SpectrumController.A4_FREQUENCY;
		owner.tone = new TonePlayer(freq);
		owner.tone.start();
	}
}
