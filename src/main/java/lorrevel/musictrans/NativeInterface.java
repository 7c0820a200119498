/*
 * Audio passes through dspProcess: interleaved 16-bit frames are split into windows per channel,
 * each full window goes through fft and is reshaped in processFrame, and the result is
 * overlap-added into the ready queue, from which dspProcess refills the caller's buffer. All state
 * is static and shared between the setters and dspProcess. dspInit must run before the first
 * dspProcess, because it sizes every buffer from the FFT size, hop and channel count.
 */
package lorrevel.musictrans;

import java.util.Arrays;

import lorrevel.musictrans.audio.filter.algebra.Bilinear;
import lorrevel.musictrans.audio.filter.algebra.Complex;
import lorrevel.musictrans.audio.filter.algebra.Polynomial;

/**
 * The audio engine. dspProcess runs a phase vocoder that changes the length of the sound but not
 * its pitch, and on the way applies voice removal, the equalizer, the preamp and panning; it also
 * keeps the spectrum of the latest frame and the peak of the latest output. Settings survive
 * dspInit, which only resets the stream. Every method takes the class lock: the playback thread
 * processes while the UI thread sets values.
 */
public class NativeInterface {

	/**
	 * Highest spectrum octave; the lowest is 0.
	 */
	public static final int maxOctave = 4;

	// Settings, set from the UI.
	private static int octave = 1;
	private static boolean voiceRemovalOn = false;
	private static float voiceRemovalAmount = 1f;
	/**
	 * Voice band-pass coefficients, null until dspVoiceRemovalFilter runs; while they are null,
	 * the mid is subtracted at full weight in every bin.
	 */
	private static double[] filterA, filterB;
	private static boolean eqOn = false;
	/**
	 * Null until dspEQSetBands runs; while it is null, every bin passes at gain 1 even with eqOn
	 * set.
	 */
	private static float[] eqBands;
	private static float preamp = 1f;
	private static boolean panLeft = false, panRight = false;
	private static int pan = 50;

	// Stream state, reset by dspInit. Samples are floats on the 16-bit scale.
	private static int fftSize, hop, sampleRate, channels;
	/**
	 * re and im are the shared FFT work arrays; each array per bin holds fftSize/2 + 1 entries,
	 * from bin 0 to the Nyquist bin.
	 */
	private static double[] window, cosTable, sinTable, re, im, mag, phase, advance, midRe, midIm, voiceGain;
	private static int[] peaks;
	private static float[][] input, output;
	/**
	 * For each channel and bin, these hold the analysis phase of the previous frame and the
	 * running synthesis phase, which together are the vocoder's memory from frame to frame.
	 */
	private static double[][] lastPhase, sumPhase;
	/**
	 * The sum of the squared windows laid over each pending output position; it slides by outHop
	 * together with output.
	 */
	private static float[] outputWeight;
	private static float[] magnitude;
	private static int inputFill;
	/**
	 * Interleaved samples waiting for dspProcess, of which the first readyFill are valid; the
	 * array only ever grows.
	 */
	private static short[] ready = new short[0];
	private static int readyFill;
	private static float maxLevel = 0;

	public static synchronized void dspInit(int size, int overlap, int rate, int channelCount) {
		fftSize = size;
		// overlap divides size into the hop: size 2048 with overlap 4 gives a hop of 512. fft
		// needs size to be a power of two.
		hop = size / overlap;
		sampleRate = rate;
		channels = channelCount;
		window = new double[size];
		cosTable = new double[size / 2];
		sinTable = new double[size / 2];
		for (int i = 0; i < size; i++) {
			window[i] = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / size);
		}
		for (int i = 0; i < size / 2; i++) {
			cosTable[i] = Math.cos(2 * Math.PI * i / size);
			// The sine is negated, giving twiddles e^(-2πi·k/size) for a forward transform; half a
			// turn is enough because the butterflies only index below size/2.
			sinTable[i] = -Math.sin(2 * Math.PI * i / size);
		}
		re = new double[size];
		im = new double[size];
		mag = new double[size / 2 + 1];
		phase = new double[size / 2 + 1];
		advance = new double[size / 2 + 1];
		midRe = new double[size / 2 + 1];
		midIm = new double[size / 2 + 1];
		peaks = new int[size / 2];
		input = new float[channels][size];
		output = new float[channels][size];
		outputWeight = new float[size];
		lastPhase = new double[channels][size / 2 + 1];
		sumPhase = new double[channels][size / 2 + 1];
		magnitude = new float[size / 2 + 1];
		// Starts with size - hop samples of silence, so every hop of input completes a frame.
		inputFill = size - hop;
		readyFill = 0;
		maxLevel = 0;
		// Recomputes the voice gain for each bin at the new size, which also covers a filter that
		// was set while fftSize was still 0.
		updateVoiceGain();
	}

	/**
	 * Reads frames interleaved frames from buf and writes outFrames frames back into it. Every
	 * hop of input gives (int) (rate * hop) frames of output, so the caller asks for whole hops.
	 */
	public static synchronized void dspProcess(short[] buf, int frames, int outFrames, float rate) {
		// rate stretches the sound: a hop of 512 at rate 1.5 gives an outHop of 768, so every 512
		// input frames come out as 768.
		int outHop = (int) (rate * hop);
		for (int f = 0; f < frames; f++) {
			for (int c = 0; c < channels; c++) {
				input[c][inputFill] = buf[f * channels + c];
			}
			if (++inputFill == fftSize) {
				processFrame(outHop);
				// processFrame has moved each window on by hop, so fftSize - hop samples stay
				// behind for the overlap of the next frame.
				inputFill = fftSize - hop;
			}
		}
		int length = outFrames * channels;
		// When the queue holds fewer samples than asked for, the rest of buf is zero-filled, so a
		// shortfall plays as silence.
		int copied = Math.min(length, readyFill);
		System.arraycopy(ready, 0, buf, 0, copied);
		Arrays.fill(buf, copied, length, (short) 0);
		System.arraycopy(ready, copied, ready, 0, readyFill - copied);
		readyFill -= copied;
		int peak = 0;
		for (int i = 0; i < length; i++) {
			// Math.abs works on the widened int, so -32768 counts as 32768 and gives a level of
			// exactly 1.0.
			peak = Math.max(peak, Math.abs(buf[i]));
		}
		maxLevel = peak / 32768f;
	}

	/**
	 * Analyses the full input window of each channel, moves it on by hop, and adds outHop
	 * finished frames to the ready queue.
	 */
	private static void processFrame(int outHop) {
		int half = fftSize / 2;
		// The phase a bin-1 sine gains in one hop: with fftSize 2048 and hop 512 it is π/2, and
		// bin k gains k times as much.
		double binStep = 2 * Math.PI * hop / fftSize;
		Arrays.fill(magnitude, 0);
		// Voice removal works on a left/right pair, so a mono stream passes unchanged.
		boolean voice = voiceRemovalOn && channels == 2;
		if (voice) {
			for (int i = 0; i < fftSize; i++) {
				// The mid is the average of left and right, so whatever both channels share, such
				// as a centred voice, ends up in it.
				re[i] = (input[0][i] + input[1][i]) / 2 * window[i];
				im[i] = 0;
			}
			fft();
			System.arraycopy(re, 0, midRe, 0, half + 1);
			System.arraycopy(im, 0, midIm, 0, half + 1);
		}
		for (int c = 0; c < channels; c++) {
			for (int i = 0; i < fftSize; i++) {
				re[i] = input[c][i] * window[i];
				im[i] = 0;
			}
			fft();
			// The mid through the band-pass's gain, bin by bin: a running IIR would shift its
			// phase, and the shifted mid no longer cancels (a tone near a band edge even grows).
			for (int k = 0; voice && k <= half; k++) {
				// At amount 1 with no filter, subtracting the mid leaves (L - R) / 2 in each
				// channel, so a sound that is equal in both channels cancels to zero.
				double v = voiceRemovalAmount * (filterA == null ? 1 : voiceGain[k]);
				re[k] -= v * midRe[k];
				im[k] -= v * midIm[k];
			}
			int peakCount = 0;
			for (int k = 0; k <= half; k++) {
				mag[k] = Math.sqrt(re[k] * re[k] + im[k] * im[k]);
				phase[k] = Math.atan2(im[k], re[k]);
				// The phase moved on from the last frame beyond the bin's own advance gives the
				// exact frequency, which then advances the output phase over the output hop.
				double delta = phase[k] - lastPhase[c][k] - k * binStep;
				// Wraps delta into -π..π, so the deviation from the bin's centre frequency is
				// measured the short way round.
				delta -= 2 * Math.PI * Math.rint(delta / (2 * Math.PI));
				lastPhase[c][k] = phase[k];
				// The true advance per hop is scaled by outHop / hop: at rate 1.5 each bin turns
				// 1.5 times as far per output hop as it did per input hop.
				advance[k] = sumPhase[c][k] + (k * binStep + delta) * outHop / hop;
			}
			for (int k = 1; k < half; k++) {
				// A peak must rise strictly from the left, so a flat top counts only once, at its
				// first bin; bins 0 and half are never peaks.
				if (mag[k] > mag[k - 1] && mag[k] >= mag[k + 1]) peaks[peakCount++] = k;
			}
			// Each bin keeps its phase relative to the nearest peak, which holds a partial together
			// (without it, stretching weakens a tone).
			for (int k = 0, p = 0; k <= half; k++) {
				while (p + 1 < peakCount && peaks[p + 1] - k < k - peaks[p]) p++;
				// p only moves forward as k rises, and a bin exactly halfway between two peaks
				// stays with the lower one; with no peaks at all, each bin follows its own
				// advance.
				int peak = peakCount == 0 ? k : peaks[p];
				// Java's % keeps the sign, so the phase stays within -2π..2π and never grows
				// without bound over a long stream.
				sumPhase[c][k] = (advance[peak] + phase[k] - phase[peak]) % (2 * Math.PI);
				// Bins past the end of the band array reuse its last gain, which covers bin
				// fftSize/2 when fftSize/2 bands are given.
				double gain = eqOn && eqBands != null ? eqBands[Math.min(k, eqBands.length - 1)] : 1;
				// Levels are summed after the equalizer gain, so the spectrum shows the equalized
				// sound.
				magnitude[k] += (float) (mag[k] * gain / channels);
				re[k] = mag[k] * gain * Math.cos(sumPhase[c][k]);
				im[k] = -mag[k] * gain * Math.sin(sumPhase[c][k]);
			}
			// Conjugated, and the upper half mirroring the lower: the forward transform then
			// gives the real inverse, times fftSize.
			for (int k = 1; k < half; k++) {
				re[fftSize - k] = re[k];
				im[fftSize - k] = -im[k];
			}
			fft();
			for (int i = 0; i < fftSize; i++) {
				// Dividing by fftSize removes the gain of the transform, and the window is applied
				// a second time before overlap-add.
				output[c][i] += (float) (re[i] / fftSize * window[i]);
			}
			System.arraycopy(input[c], hop, input[c], 0, fftSize - hop);
		}
		for (int i = 0; i < fftSize; i++) {
			// Records the squared window added at each position, which becomes the divisor for the
			// overlap-added output.
			outputWeight[i] += (float) (window[i] * window[i]);
		}
		if (ready.length < readyFill + outHop * channels) {
			ready = Arrays.copyOf(ready, (readyFill + outHop * channels) * 2);
		}
		// Divides by the summed squared windows; the floor keeps the first, barely covered
		// samples of a stream from being blown up.
		float floor = 0.1f * 3 * fftSize / (8 * outHop);
		float[] frame = new float[channels];
		for (int i = 0; i < outHop; i++) {
			// A steady stream builds up 3 * fftSize / (8 * outHop) of squared Hann weight, e.g.
			// 1.5 for fftSize 2048 and outHop 512; the floor is a tenth of that, 0.15.
			float gain = preamp / Math.max(outputWeight[i], floor);
			for (int c = 0; c < channels; c++) {
				frame[c] = output[c][i] * gain;
			}
			if (channels == 2) pan(frame);
			for (int c = 0; c < channels; c++) {
				// Rounding and clamping to the short range makes a preamp boost clip rather than
				// wrap round.
				ready[readyFill++] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(frame[c])));
			}
		}
		for (int c = 0; c < channels; c++) {
			// The first outHop samples are finished, so the rest moves to the front and the freed
			// tail is zeroed for the next overlap-add. rate * hop must not exceed fftSize, or
			// these copy lengths go negative and System.arraycopy throws.
			System.arraycopy(output[c], outHop, output[c], 0, fftSize - outHop);
			Arrays.fill(output[c], fftSize - outHop, fftSize, 0);
		}
		System.arraycopy(outputWeight, outHop, outputWeight, 0, fftSize - outHop);
		Arrays.fill(outputWeight, fftSize - outHop, fftSize, 0);
	}

	/**
	 * Picks the channels (left on: both play the left, right on: the right, both: their mix),
	 * then balances: pan 50 keeps both full, 0 leaves the left only, 100 the right only.
	 */
	private static void pan(float[] frame) {
		if (panLeft && panRight) {
			frame[0] = frame[1] = (frame[0] + frame[1]) / 2;
		} else if (panLeft) {
			frame[1] = frame[0];
		} else if (panRight) {
			frame[0] = frame[1];
		}
		// For example, pan 25 keeps the left at full level and halves the right, and pan 75 halves
		// the left.
		frame[0] *= pan <= 50 ? 1f : (100 - pan) / 50f;
		frame[1] *= pan >= 50 ? 1f : pan / 50f;
	}

	/**
	 * In-place radix-2 forward FFT of re/im.
	 */
	private static void fft() {
		int n = fftSize;
		for (int i = 1, j = 0; i < n; i++) {
			int bit = n >> 1;
			// j counts in bit-reversed order: the set top bits are cleared and the first clear bit
			// is set, so j is always i with its bits reversed.
			for (; (j & bit) != 0; bit >>= 1) j ^= bit;
			j ^= bit;
			// Swapping only when i < j exchanges each pair once.
			if (i < j) {
				double t = re[i]; re[i] = re[j]; re[j] = t;
				t = im[i]; im[i] = im[j]; im[j] = t;
			}
		}
		for (int len = 2; len <= n; len <<= 1) {
			int step = n / len;
			for (int i = 0; i < n; i += len) {
				for (int j = 0; j < len / 2; j++) {
					// step scales the table index so that j * step follows e^(-2πi·j/len) and
					// stays below n/2.
					double wr = cosTable[j * step], wi = sinTable[j * step];
					int a = i + j, b = a + len / 2;
					double xr = re[b] * wr - im[b] * wi;
					double xi = re[b] * wi + im[b] * wr;
					// The butterfly: a receives x_a + w·x_b and b receives x_a - w·x_b.
					re[b] = re[a] - xr;
					im[b] = im[a] - xi;
					re[a] += xr;
					im[a] += xi;
				}
			}
		}
	}

	/**
	 * The voice band-pass's magnitude at each bin's frequency.
	 */
	private static void updateVoiceGain() {
		// With no filter, or before dspInit has set fftSize, there is nothing to sample, and
		// dspInit calls this again later.
		if (filterA == null || fftSize == 0) return;
		Polynomial filter = new Polynomial();
		filter.numerator = filterB;
		filter.denominator = filterA;
		voiceGain = new double[fftSize / 2 + 1];
		for (int k = 0; k < voiceGain.length; k++) {
			// Bin k's angle on the unit circle; bin fftSize/2 reaches π, the Nyquist frequency.
			double w = 2 * Math.PI * k / fftSize;
			voiceGain[k] = Bilinear.evaluate(filter, new Complex(Math.cos(w), Math.sin(w))).abs();
		}
	}

	public static synchronized void dspVoiceRemovalEnable(int on) {
		voiceRemovalOn = on != 0;
	}

	/**
	 * a: denominator, b: numerator, highest power first.
	 */
	public static synchronized void dspVoiceRemovalFilter(double[] a, double[] b, int na, int nb) {
		// Copies the first na and nb coefficients into new arrays, so later changes to the
		// caller's arrays do not reach the engine.
		filterA = Arrays.copyOf(a, na);
		filterB = Arrays.copyOf(b, nb);
		updateVoiceGain();
	}

	public static synchronized void dspVoiceRemovalAmount(float amount) {
		voiceRemovalAmount = amount;
	}

	public static synchronized void dspEQEnable(int on) {
		eqOn = on != 0;
	}

	/**
	 * One gain per FFT bin, fftSize/2 of them.
	 */
	public static synchronized void dspEQSetBands(float[] bands) {
		// The clone keeps later changes to the caller's array away from the running equalizer.
		eqBands = bands.clone();
	}

	public static synchronized void dspSetPreamp(float gain) {
		preamp = gain;
	}

	public static synchronized void dspPanning(boolean left, boolean right, int panValue) {
		panLeft = left;
		panRight = right;
		pan = panValue;
	}

	public static synchronized void dspSpectrumSetOctave(int value) {
		octave = value;
	}

	public static synchronized int dspSpectrumGetOctave() {
		return octave;
	}

	/**
	 * Semitone levels 0..1 of the latest frame: semitone k lies at
	 * 440 * 2^((k - (57 - 12 * octave)) / 12) Hz and takes the strongest bin within a quarter tone
	 * (the nearest bin where none lies that close). 1 is a full-scale sine.
	 */
	public static synchronized void dspGetSpectrum(float[] out, int len) {
		for (int k = 0; k < len; k++) {
			out[k] = 0;
			// Before dspInit there is no spectrum, so every level stays 0.
			if (magnitude == null) continue;
			// Semitone 57 - 12 * octave is 440 Hz, which is 45 at octave 1; with fftSize 2048 and
			// a rate of 44100 that is bin 20.43, and the quarter-tone range covers bins 20 and 21.
			double bin = 440 * Math.pow(2, (k - (57 - 12 * octave)) / 12.0) * fftSize / sampleRate;
			int lo = (int) Math.ceil(bin * Math.pow(2, -1 / 24.0));
			int hi = (int) Math.floor(bin * Math.pow(2, 1 / 24.0));
			// At octave 1, semitone 0 is about 32.7 Hz, which is bin 1.52: the range 2..1 is
			// empty, so the rounded centre, bin 2, is used.
			if (lo > hi) lo = hi = (int) Math.round(bin);
			// Bins above the Nyquist bin are skipped, so semitones beyond it read 0.
			for (int b = lo; b <= hi && b < magnitude.length; b++) {
				out[k] = Math.max(out[k], magnitude[b]);
			}
			// A full-scale sine through the Hann window peaks at 32768 * fftSize / 4.
			out[k] = Math.min(1f, out[k] / (8192f * fftSize));
		}
	}

	/**
	 * Peak of the latest output, 1.0 being full scale.
	 */
	public static synchronized float dspGetMaxLevel() {
		return maxLevel;
	}
}
