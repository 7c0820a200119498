/*
 * Feeds the native DSP engine directly, cutting one-second test tones into blocks the way the
 * app's processor does. The engine keeps its settings as global state, so each test starts and
 * ends with effects off, panning centred and preamp 1. play initialises the engine for the rate,
 * processes each block in place and joins the returned frames. rms and zero-crossing counts then
 * check length, pitch, level, equalizer, voice removal and panning.
 */
package lorrevel.musictrans;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.AudioProcessor;
import lorrevel.musictrans.audio.Equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The engine fed as AudioProcessor.process feeds it: blocks of 4096 stereo frames at 44100 Hz,
 * a whole number of hops asked back.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeInterfaceTest {
	/**
	 * RMS of a sine with amplitude 8000: 8000 / 1.414 ≈ 5657.
	 */
	private static final double FULL = 8000 / Math.sqrt(2);

	@Before
	@After
	public void neutral() {
		// Runs both before and after every test, so effects enabled by one test cannot change the
		// result of the next.
		NativeInterface.dspVoiceRemovalEnable(0);
		NativeInterface.dspEQEnable(0);
		NativeInterface.dspPanning(false, false, 50);
		NativeInterface.dspSetPreamp(1);
	}

	/** One second: a centred tone, plus a side tone of 660 Hz (left +, right -). */
	static short[] tone(double hz, int left, int right, int side) {
		// 88200 shorts are 44100 interleaved stereo frames, one second at 44100 Hz.
		short[] b = new short[88200];
		for (int i = 0; i < 44100; i++) {
			// The side tone is added on the left and subtracted on the right, so it cancels in L+R
			// and doubles in L−R.
			double s = Math.sin(2 * Math.PI * hz * i / 44100), d = side * Math.sin(2 * Math.PI * 660 * i / 44100);
			b[2 * i] = (short) (left * s + d);
			b[2 * i + 1] = (short) (right * s - d);
		}
		return b;
	}

	static short[] play(short[] in, float rate) {
		// AudioProcessor.process: overlap 4 up to rate 1.5, 8 up to 2.
		int overlap = rate > 1.5f ? 8 : 4, step = AudioProcessor.BUFFER_SIZE / overlap;
		NativeInterface.dspInit(AudioProcessor.BUFFER_SIZE, overlap, 44100, 2);
		// 88200 / 8192 gives 10 whole blocks and drops the remainder; the test below expects out
		// to be 4096 × rate frames, e.g. 8192 per block at rate 2.
		int blocks = in.length / 8192, out = 4096 / step * (int) (rate * step);
		// buf has room for four blocks' worth of output, because dspProcess writes its output back
		// into the same array it reads.
		short[] result = new short[blocks * out * 2], buf = new short[8192 * 4];
		for (int i = 0; i < blocks; i++) {
			System.arraycopy(in, i * 8192, buf, 0, 8192);
			NativeInterface.dspProcess(buf, 4096, out, rate);
			System.arraycopy(buf, 0, result, i * out * 2, out * 2);
		}
		return result;
	}

	/** RMS of l * left + r * right after the first 8192 frames. */
	static double rms(short[] b, int l, int r) {
		double sum = 0;
		// l and r pick the mix: (1, 0) is the left channel, (1, 1) is L+R and (1, −1) is L−R; the
		// first 8192 frames of output are left out.
		for (int i = 8192; i < b.length / 2; i++) sum += Math.pow(l * b[2 * i] + r * b[2 * i + 1], 2);
		return Math.sqrt(sum / (b.length / 2 - 8192));
	}

	static AudioProcessor processor() {
		// Only rate and channel count are set, because the processor is used only to push settings
		// into the engine.
		AudioFile file = new AudioFile(null);
		file.setFreq(44100);
		file.setChannels(2);
		return new AudioProcessor(file, 100);
	}

	@Test
	public void rateStretchesLengthKeepingPitch() {
		short[] in = tone(440, 8000, 8000, 0);
		for (float rate : new float[] {1, 2}) {
			short[] out = play(in, rate);
			// Ten blocks of 4096 frames at rate 1 give 40960 frames, and 81920 at rate 2.
			assertEquals(rate * 40960, out.length / 2, 0);
			// Sounds to the end at full level, and rises through zero 440 times a second.
			assertEquals(FULL, rms(out, 1, 0), FULL * 0.05);
			int ups = 0;
			// Counts negative-to-non-negative steps on the left channel, one per cycle, so a 440
			// Hz tone gives 440 per second of output.
			for (int i = 8193; i < out.length / 2; i++) if (out[2 * i - 2] < 0 && out[2 * i] >= 0) ups++;
			assertEquals(440, ups * 44100.0 / (out.length / 2 - 8192), 4);
		}
	}

	@Test
	public void spectrumAndLevelFollowTheSound() {
		play(tone(440, 16000, 16000, 0), 1);
		float[] spectrum = new float[60];
		NativeInterface.dspGetSpectrum(spectrum, 60);
		// Starts at index 0, so ties go to the lower key, and an octave shift of one moves A4 down
		// 12 keys.
		int a4 = 57 - 12 * NativeInterface.dspSpectrumGetOctave(), top = 0;
		for (int k = 0; k < 60; k++) if (spectrum[k] > spectrum[top]) top = k;
		assertEquals(a4, top);
		// The expected level is the tone's peak over full scale: 16000 / 32768 ≈ 0.49, and 4000 /
		// 32768 ≈ 0.12 below.
		assertEquals(0.49, NativeInterface.dspGetMaxLevel(), 0.03);
		play(tone(440, 4000, 4000, 0), 1);
		assertEquals(0.12, NativeInterface.dspGetMaxLevel(), 0.01);
	}

	@Test
	public void equalizerCutLowersTheTone() {
		AudioProcessor p = processor();
		// The 500 Hz band at the bottom of its bar (-40 dB), as EqualizerController sets it.
		p.setBandGain(4, -40);
		NativeInterface.dspEQEnable(1);
		double cut = rms(play(tone(440, 8000, 8000, 0), 1), 1, 0);
		// The gain is reset before the assertion, so a failure does not leave the band cut.
		p.setBandGain(4, 0);
		assertTrue(cut < FULL / 3);
		// the per-bin curve of a preset stays inside the half spectrum
		Equalizer eq = new Equalizer(44100, AudioProcessor.BUFFER_SIZE);
		eq.setGains(Equalizer.getPreset(0));
		eq.computeCurve();
	}

	@Test
	public void voiceRemovalLeavesTheSide() {
		AudioProcessor p = processor();
		// The voice dialog's "Song pop" preset (bars 25 and 10: 40..13512 Hz), amount 100%.
		p.setHighCut(50 - 10);
		p.setLowCut(25);
		p.updateFilter();
		p.setVoiceRemovalAmount(1);
		p.setVoiceRemoval(true);
		// A centred voice at 220 Hz, a side tone at 660 Hz.
		short[] out = play(tone(220, 8000, 8000, 3000), 1);
		// L+R is twice the centre signal, hence the division by 2; at most 10% of FULL may remain.
		assertTrue(rms(out, 1, 1) / 2 < FULL * 0.1);
		// L−R = 2 × 3000 × sin, whose RMS halved is 3000 / √2 ≈ 2121.
		assertEquals(3000 / Math.sqrt(2), rms(out, 1, -1) / 2, 100);
		// Above the band a centred tone stays.
		assertEquals(FULL, rms(play(tone(18000, 8000, 8000, 0), 1), 1, 0), FULL * 0.1);
	}

	@Test
	public void panningLeftOnlySilencesTheRight() {
		NativeInterface.dspPanning(false, false, 0);
		// The right input is quieter on purpose, yet with the pan fully left the left still plays
		// at full level and the right is exactly silent.
		short[] out = play(tone(440, 8000, 5000, 0), 1);
		assertEquals(FULL, rms(out, 1, 0), FULL * 0.05);
		assertEquals(0, rms(out, 0, 1), 0);
	}
}
