/*
 * Streams 16-bit samples from an AudioFile through two alternating SegmentIndex buffers and hands
 * each played block to NativeInterface DSP code for rate change, voice removal, equalizing and
 * spectrum work. start() initialises the native side, fills both buffers and then starts a
 * ProcessingThread. process() drains the current buffer into a SampleBuffer, swaps buffers when
 * one runs out and asks the thread to refill the drained one. Setters only store tempo, pitch,
 * cut, loop and octave values, which fillBuffer and process pick up later; shapeSpectrum is a
 * separate static routine with static per-bin state.
 */
package lorrevel.musictrans.audio;

import android.util.Log;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

import lorrevel.musictrans.ConfigManager;
import lorrevel.musictrans.NativeInterface;
import lorrevel.musictrans.tone.filter.FilterFactory;
import lorrevel.musictrans.tone.filter.FilterResponse;
import lorrevel.musictrans.tone.filter.TransferFunction;
import lorrevel.musictrans.config.FloorThreshold;
import lorrevel.musictrans.config.HistoryWeight;
import lorrevel.musictrans.config.MinPeakRatio;
import lorrevel.musictrans.config.PeakCount;
import lorrevel.musictrans.config.PeakThreshold;
import lorrevel.musictrans.config.SmoothingFrames;

public class AudioProcessor implements AudioStream {

	private static final String TAG = AudioProcessor.class.getSimpleName();
	private static final int BUFFER_COUNT = 2;
	/**
	 * Native frame overlap; static, so all instances share it, and process raises it as the rate
	 * grows.
	 */
	private static final int DEFAULT_OVERLAP = 4;
	/**
	 * Frame size given to dspInit and to the Equalizer; unrelated to bufferSize, which counts
	 * samples per SegmentIndex.
	 */
	public static final int BUFFER_SIZE = 4096;
	private static int overlap = DEFAULT_OVERLAP;
	private int bufferSize;
	/**
	 * Linear gain per equalizer band, 1 meaning unchanged; static, so settings outlive one
	 * AudioProcessor.
	 */
	private static float[] bandGains = {1f,1f,1f,1f,1f,1f,1f,1f,1f,1f};
	private static Equalizer equalizer;
	/**
	 * Per-bin floor level carried from frame to frame by the last phase of shapeSpectrum.
	 */
	private static float[] smoothedGains = new float[60];

	private SegmentIndex[] buffers;
	private int bufferIndex, bufferPos;
	private int sampleRate = 0;
	private int channels = 0;
	private AudioFile source;
	private long sampleStart, sampleEnd;
	private int fillPos;
	/**
	 * -1 while more data follows; otherwise the index of the buffer holding the last samples of a
	 * non-looping run.
	 */
	private int lastBuffer = -1;
	private boolean looping = false;
	private float rate = 1;
	private float lastRate = rate;
	private boolean voiceRemovalOn = false;
	private boolean filterOn = false;
	private boolean spectrumOn = false;
	private int processTimeTotal = 0;
	private int processCount = 0;
	private final static int TIMING_RESET_COUNT = 40;
	ProcessingThread processingThread;
	/**
	 * Set by the cut setters and cleared by updateFilter once it has redesigned the native filter.
	 */
	private boolean filterDirty = false;
	private int lowCut;
	private int highCut;
	/**
	 * Octave queued by the octave methods, applied and reset to -1 by the next process call.
	 */
	private int pendingOctave = -1;
	
	private static float []history = new float[0];
	private static float []envelope = new float[0];
	private static float []floorCurve = new float[0];
	private static PeakEntry []peaks = new PeakEntry[0];
	private static DecimalFormat DECIMAL_FORMAT = new DecimalFormat("##0.########");
	

	/**
	 * Rewrites spectrum in place as envelope divided by a floor; because history and the gain
	 * arrays are static, consecutive calls form one time sequence and every caller shares that
	 * state.
	 */
	public static void shapeSpectrum(float []spectrum) {
		
		// A new length reallocates everything, which also resets history to zeros.
		if (history.length != spectrum.length) {
			history = new float[spectrum.length];
			envelope = new float[spectrum.length];
			floorCurve = new float[spectrum.length];
			peaks = new PeakEntry[spectrum.length];
			for (int i=0;i<peaks.length;i++) peaks[i] = new PeakEntry();
		}
		//phase1
		//calculate spectrum envelope
		float peakThreshold = ConfigManager.getConfigScale(PeakThreshold.class);
		for (int i=0;i<spectrum.length;i++) {
			float curveDist = 0;
			int count = 0;
			float point = spectrum[i];
			if (i-1>=0) {
				curveDist += Math.abs(point - spectrum[i-1]);
				count++;
			}
			if (i+1<spectrum.length) {
				curveDist += Math.abs(point - spectrum[i+1]);
				count++;
			}
			curveDist = curveDist /count;
			float finalPoint = 0;
			// Flat points are scaled by their flatness: with threshold 0.2 and a mean neighbour
			// difference of 0.1 the point is halved.
			if (curveDist < peakThreshold) {
				finalPoint = (curveDist / peakThreshold) * point;
			} else {
				finalPoint = point;
			}
			envelope[i] = finalPoint;
		}
		
		//phase 2
		//temporal smoothing for envelope
		float floorThreshold = ConfigManager.getConfigScale(FloorThreshold.class);
		float historyWeight = ConfigManager.getConfigScale(HistoryWeight.class);
		for (int i=0;i<spectrum.length;i++) {
			float point = envelope[i];
			float finalPoint = point;
			// Weak points drop quadratically: threshold 0.5 turns 0.25 into 0.125.
			if (point < floorThreshold) {
				finalPoint = (point / floorThreshold) * point;
			}
			// The stored result feeds the next frame, so a steady input x with weight w below 1
			// settles at x / (1 - w).
			finalPoint = finalPoint + (history[i] * historyWeight);
			envelope[i] = finalPoint;
			history[i] = finalPoint;
		}

		//phase 3
		//strongest envelope point within 12 bins of each bin
		for (int i=0;i<spectrum.length;i++) {
			int maxPos = 0;
			// Starting at zero means a window with no positive value reports index 0 with
			// magnitude 0; the strict comparison keeps the lowest position on ties.
			float maxValue = 0f;
			for (int j=-12;j<=12;j++) {
				int pos = i+j;
				if (pos>=0 && pos<spectrum.length && maxValue<envelope[pos]) {
					maxValue = envelope[pos];
					maxPos = pos;
				}
			}
			peaks[i].index = maxPos;
			peaks[i].magnitude = maxValue;
		}

		//phase 4
		//keep one entry per peak, strongest first
		for (int i=0;i<spectrum.length;i++) {
			int index = peaks[i].index;
			// Only the first entry naming a position keeps its magnitude; repeats get -1, which
			// the descending sort moves to the end.
			for (int j=i+1;j<spectrum.length;j++) {
				if (peaks[j].index == index) {
					peaks[j].magnitude = -1;
				}
			}
		}
		Arrays.sort(peaks);
		
		int peakCount = (int) ConfigManager.getConfigScale(PeakCount.class);
		int validPeaks = 0;
		while (true) {
			if (validPeaks>=peakCount || validPeaks>=spectrum.length) {
				validPeaks = peakCount;
				break;
			}
			if (peaks[validPeaks].magnitude<0) {
				break;
			}
			validPeaks++;
		}
		
		float minPeakRatio = ConfigManager.getConfigScale(MinPeakRatio.class);
		for (int i=1;i<validPeaks;i++) {
			// Each kept peak is raised to at least minPeakRatio of the one before: with ratio
			// 0.25, magnitudes 8 and 1 become 8 and 2, and a raise can cascade onward.
			if (peaks[i].magnitude / peaks[i-1].magnitude < minPeakRatio) {
				peaks[i].magnitude = peaks[i-1].magnitude * minPeakRatio;
			}
		}
		
		//order the kept peaks by position
		for (int i=0;i<validPeaks;i++) {
			for (int j=i+1;j<validPeaks;j++) {
				if (peaks[j].index < peaks[i].index) {
					PeakEntry swap = peaks[i];
					peaks[i] = peaks[j];
					peaks[j] = swap;
				}
			}
		}
		
		//phase 5
		//floor curve through the peaks
		float lastMagnitude = peaks[validPeaks-1].magnitude;
		float nextMagnitude = peaks[0].magnitude;
		int nextIndex = peaks[0].index;
		float prevMagnitude = lastMagnitude;
		int peak = 0;
		for (int i=0;i<spectrum.length;i++) {
			if (nextIndex == i) {
				prevMagnitude = peaks[peak].magnitude;
				floorCurve[i] = prevMagnitude;
				peak++;
				if (peak == validPeaks) {
					nextIndex = spectrum.length + 1;
					nextMagnitude = lastMagnitude;
				} else {
					nextMagnitude = peaks[peak].magnitude;
					nextIndex = peaks[peak].index;
				}
			} else {
				// Approaches the next magnitude as i nears it: previous 2 and next 6 give 3 at
				// distance 4, 4 at distance 2 and 6 at distance 1.
				floorCurve[i] = (nextMagnitude - prevMagnitude) / (nextIndex - i) + prevMagnitude;
			}
		}
		
		//phase 6
		//smooth the floor over time and normalize the envelope against it
		int smoothing = (int) ConfigManager.getConfigScale(SmoothingFrames.class);
		for (int i=0;i<spectrum.length;i++) {
			// Running average with the new floor as one of smoothing + 1 parts: smoothing 3, old
			// 4, floor 8 gives 5.
			float level = (smoothedGains[i] * smoothing + floorCurve[i]) / (smoothing + 1);
			// Rises take effect at once while falls decay through the average; the 5 above is
			// lifted to 8.
			if (level < floorCurve[i]) {
				level = floorCurve[i];
			}
			// A zero level yields 0 instead of dividing by zero.
			spectrum[i] = level == 0 ? 0 : envelope[i] / level;
			smoothedGains[i] = level;
		}
	}

	private long samplePos;
	long totalSamples=0;

	public AudioProcessor(AudioFile source, long bufferMs) {
		this.source = source;
		// The argument goes through source.msToSamples, and the result sizes each SegmentIndex.
		this.bufferSize = source.msToSamples(bufferMs);
		buffers = new SegmentIndex[BUFFER_COUNT];
		for (int i=0;i<BUFFER_COUNT;i++) {
			buffers[i] = new SegmentIndex(this.bufferSize);
		}
		sampleRate = source.getFreq();
		channels = source.getChannels();
		// Source length is in bytes of 16-bit samples, so halving counts interleaved samples over
		// all channels.
		totalSamples = source.getLength()/2;
		sampleEnd = totalSamples;
		equalizer = new Equalizer(sampleRate, BUFFER_SIZE);
		Log.d(TAG, "AudioProcessor created with sampleStart:"+sampleStart+", sampleEnd:"+sampleEnd+", bufsize: "+this.bufferSize);
	}
	
	/**
	 * Reads from samplePos until the buffer is full, recording each contiguous read as a segment
	 * so positions map back to the source. Looping wraps from the range end to its start inside
	 * the same buffer; otherwise reaching the end sets lastBuffer and stops the fill early.
	 */
	final void fillBuffer(int blockIndex) throws IOException {
		long start = looping ? sampleStart : 0;
		long end = looping ? sampleEnd : totalSamples;
		fillPos = 0;
		int samplesLeft;
		source.ensureBuffer(bufferSize);
		buffers[blockIndex].clear();
		while (lastBuffer == -1 && fillPos < bufferSize) {
			samplesLeft = bufferSize - fillPos;
			// If samplePos already lies past the end, one sample is read so the end test below
			// still fires.
			if ((samplePos + samplesLeft) > end) {
				samplesLeft = (int) (end - samplePos);
				if (samplesLeft<0) samplesLeft = 1;
			}
			source.readSamples(buffers[blockIndex].samples, samplePos, fillPos, samplesLeft);
			buffers[blockIndex].addSegment(samplePos, samplesLeft);
			samplePos+=samplesLeft;
			fillPos+=samplesLeft;
			if (samplePos >= end) {
				if (looping) {
					samplePos = start;
				} else {
					lastBuffer = blockIndex;
					Log.d(TAG, "setting lastBuffer = "+lastBuffer);
				}
			}
		}
	}

	
	/**
	 * Requests a refill of the buffer just drained, then moves to the other; returns false when
	 * the drained one was lastBuffer, so no data follows.
	 */
	private boolean swapBuffer() {
		if (bufferIndex != lastBuffer) {
			processingThread.requestBuffer(bufferIndex);
			bufferPos = 0;
			bufferIndex++;
			if (bufferIndex >= BUFFER_COUNT) bufferIndex = 0;
			return true;
		}
		return false;
	}

	/**
	 * Order matters: native init precedes updateFilter, the source opens before reads, and both
	 * buffers fill here before the thread exists.
	 */
	@Override
	public void start() throws IOException {
		NativeInterface.dspInit(BUFFER_SIZE, overlap, sampleRate, channels);
		updateFilter();
		source.open();
		lastBuffer = -1;
		samplePos = sampleStart;
		fillBuffer(0);
		fillBuffer(1);
		bufferIndex = 0;
		bufferPos = 0;
		processingThread = new ProcessingThread(this);
		processingThread.start();
	}

	@Override
	public int getSampleRate() {
		return sampleRate;
	}

	@Override
	public int getChannels() {
		return channels;
	}

	/**
	 * Copies block.capacity samples, zero-pads at the end of data, then runs the native DSP in
	 * place and sets how many output samples are valid.
	 */
	@Override
	public boolean process(SampleBuffer block) {
		long now = System.currentTimeMillis();
		short buffer[] = block.getSamples();
		block.hasMore = true;
		block.clearSpans();
		for (int index=0;index<block.capacity;) {
			int saved = bufferPos;
			if (channels == 1) {
				for (;index<block.capacity && bufferPos<bufferSize;) {
					buffer[index++] = buffers[bufferIndex].samples[bufferPos++];
				}
			} else {
				// Two samples per step keep left and right paired.
				while (index<block.capacity && bufferPos<bufferSize) {
					buffer[index++] = buffers[bufferIndex].samples[bufferPos++];
					buffer[index++] = buffers[bufferIndex].samples[bufferPos++]; 
				}
			}
			int span = bufferPos - saved;
			block.addSpans(buffers[bufferIndex].findRanges(saved, span));
			// When the drained buffer was the last one, the rest of the block is zeroed and
			// hasMore becomes false.
			if (bufferPos == bufferSize) {
				if (!swapBuffer()) {
					while (index<block.capacity) {
						buffer[index++] = 0;
					}
					Log.d(TAG, "Setting hasMore = false");
					block.hasMore = false;
					break;
				}
			}
		}
		
		// Up to rate 1.5 overlap is 4, up to 2 it is 8, else 16; native code is reinitialised only
		// when the overlap changes.
		if (lastRate!=rate) {
			int newOverlap;
			if (rate<=1.5) {
				newOverlap = 4;
			} else if (rate<=2) {
				newOverlap = 8;
			} else {
				newOverlap = 16;
			}
			if (newOverlap!=overlap) {
				overlap = newOverlap;
				NativeInterface.dspInit(BUFFER_SIZE, overlap, sampleRate, channels);					
			}
			lastRate = rate;
		}
		// Whole steps only: overlap 4 gives step 1024, rate 0.8 gives 819 per step, 8192 stereo
		// samples are 4096 frames or 4 steps, so 3276 frames and validLength 6552.
		int step = BUFFER_SIZE / overlap;
		int out = (int) (rate * step);
		int frames = block.capacity / channels;
		out = frames / step * out;
		NativeInterface.dspProcess(buffer, frames, out, rate);
		block.validLength = out * channels;

		now = System.currentTimeMillis() - now;
		processTimeTotal += now;
		processCount++;
		if (processCount>TIMING_RESET_COUNT) {
			processTimeTotal = 0;
			processCount = 0;
		}
		
		// Filter and octave changes from the setters take effect here, between blocks.
		updateFilter();
		int octave = pendingOctave; 
		if (octave>=0) {
			pendingOctave = -1;
			Log.d(TAG, "Change spectrum octave to "+octave);
			NativeInterface.dspSpectrumSetOctave(octave);
		}
		return block.hasMore;
	}

	@Override
	public void stop() {
		source.close();
		processingThread.stopThread();
	}

	/**
	 * Clears lastBuffer so fillBuffer reads again; samples already buffered stay.
	 */
	public void setSamplePos(int pos) {
		samplePos = pos;
		lastBuffer = -1;
	}

	public void setSampleStart(int start) {
		sampleStart = start;
	}

	public void setSampleEnd(int end) {
		sampleEnd = end;
	}

	public void toggleLooping() {
		setLooping(!looping);
	}

	public boolean isLooping() {
		return looping;
	}

	public void setLooping(boolean looping) {
		this.looping = looping;
		if (this.looping && (samplePos >= sampleEnd)) {
			samplePos = sampleStart;
		}
	}

	public void resetRange() {
		sampleEnd = totalSamples;
		sampleStart = 0;
	}

	/**
	 * rate = 100 / (percent + 25): 75 gives 1.0, 100 gives 0.8, 25 gives 2.0. Tempo and pitch
	 * share rate, so the later call wins.
	 */
	public void setTempo(int percent) {
		rate = 100f / (percent + 25f);
		Log.d(TAG, "Set tempo tempo:" + rate);
	}

	/**
	 * 12 semitones give 2, -12 give 0.5.
	 */
	public void setPitch(int semitones) {
		rate = (float) Math.pow(2, (semitones / 12f));
		Log.d("SET PITCH", "" + rate);
	}

	public void setVoiceRemoval(boolean enabled) {
		voiceRemovalOn = enabled;
		NativeInterface.dspVoiceRemovalEnable(enabled?1:0);
	}

	public boolean hasRange() {
		return (sampleStart>0 || sampleEnd!=totalSamples);
	}

	public boolean isPastStart() {
		return sampleStart > 0;
	}

	public void setLowCut(int lowCut) {
		this.lowCut = lowCut;
		filterDirty = true;
	}

	public void setHighCut(int highCut) {
		this.highCut = highCut;
		filterDirty = true;
	}
	
	/**
	 * 0 gives 10 Hz, 50 gives 160 Hz, 100 gives 2560 Hz.
	 */
	public double getLowFrequency() {
		return 10 * Math.pow(2, (4d * (lowCut / 50d)));
	}

	/**
	 * 0 gives 2560 Hz, 50 gives 20480 Hz; updateFilter caps it below half the sample rate.
	 */
	public double getHighFrequency() {
		return 10 * Math.pow(2, (8d + 3d*(highCut / 50d)));
	}

	/**
	 * Runs only after a cut changed; at 44100 Hz high is capped at 22049, then a fourth-order
	 * Butterworth bandpass goes to the voice removal filter.
	 */
	public void updateFilter() {
		if (filterDirty) {
			filterDirty = false;
			double low = getLowFrequency();
			double high = getHighFrequency();
			if (high >= sampleRate * 0.5) {
				high = sampleRate * 0.5 - 1;
			}
			Log.d("FILTER", "Set bandpass voice removal " + low + " - " + high+ " low:"+lowCut+", high:"+highCut);
			TransferFunction filter = FilterFactory.designButterworth(sampleRate, FilterResponse.bandpass, 4, low, high);
			Log.d("FILTER", "Set bandpass voice removal filter calculated a.l:" + filter.denominator.length+", b.l:"+filter.numerator.length);
			NativeInterface.dspVoiceRemovalFilter(filter.denominator, filter.numerator, filter.denominator.length, filter.numerator.length);
			Log.d("FILTER", "Set bandpass voice removal filter applied");
		}
	}

	public boolean isVoiceRemoval() {
		return voiceRemovalOn;
	}

	public void setFilterOn(boolean on) {
		filterOn = on;
	}

	public boolean isFilterOn() {
		return filterOn;
	}

	
	public boolean isSpectrumOn() {
		return spectrumOn;
	}

	public void setSpectrumOn(boolean on) {
		spectrumOn = on;
	}


	/**
	 * 10^(db/20): -6 dB is about 0.5, 0 dB is 1, below -39 dB the band is muted; the whole curve
	 * is then rebuilt and sent.
	 */
	public void setBandGain(int band, float db) {
		bandGains[band] = (float)(db<-39 ? 0 : Math.pow(10, db/20));
		Log.d("EQ", "band "+band+" "+bandGains[band]);
		equalizer.setGains(bandGains);
		NativeInterface.dspEQSetBands(equalizer.spectrum);
	}

	public void setVoiceRemovalAmount(float amount) {
		NativeInterface.dspVoiceRemovalAmount(amount);
	}

	/**
	 * At octave 0 nothing is queued and the earlier pending value, -1 if none, is returned.
	 */
	public int decreaseOctave() {
		int octave = NativeInterface.dspSpectrumGetOctave();
		if (octave>0) {
			octave--;
			pendingOctave = octave;
		}
		return pendingOctave;
	}

	public int increaseOctave() {
		int octave = NativeInterface.dspSpectrumGetOctave();
		if (octave<NativeInterface.maxOctave) {
			octave++;
			pendingOctave = octave;
		}
		return pendingOctave;
	}

}
