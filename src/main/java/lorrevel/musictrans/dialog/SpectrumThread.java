/*
 * Polls the native spectrum about every 33 ms while the controller's running flag is set, shapes
 * it and pushes it to both views with postInvalidate, which may be called off the UI thread.
 */
package lorrevel.musictrans.dialog;

import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.audio.AudioProcessor;

class SpectrumThread extends Thread {

	final SpectrumController owner;

	SpectrumThread(SpectrumController owner) {
		this.owner = owner;
	}

	public void run() {
		while (SpectrumController.running) {
			if (owner.updating) {
				NativeInterface.dspGetSpectrum(SpectrumController.spectrum, SpectrumController.spectrum.length);
				AudioProcessor.shapeSpectrum(SpectrumController.spectrum);
				owner.spectrumView.setSpectrum(SpectrumController.spectrum);
				owner.pianoView.setSpectrum(SpectrumController.spectrum);
				owner.spectrumView.postInvalidate();
				owner.pianoView.postInvalidate();
			}
			try {
				Thread.sleep(33);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		owner.resetSpectrum();
		owner.thread = null;
	}
}
