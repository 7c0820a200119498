/*
 * Runs the static shapeSpectrum on tiny hand-made spectra after setting six presets by index, and
 * drives an AudioProcessor over a 25-sample ramp whose private buffers are read by reflection.
 * shapeSpectrum keeps state between calls, a history frame and a smoothed floor, so the order of
 * calls inside a test matters.
 */
package lorrevel.musictrans.audio;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorrevel.musictrans.ConfigManager;
import lorrevel.musictrans.VisualizerPreset;
import lorrevel.musictrans.config.FloorThreshold;
import lorrevel.musictrans.config.HistoryWeight;
import lorrevel.musictrans.config.MinPeakRatio;
import lorrevel.musictrans.config.PeakCount;
import lorrevel.musictrans.config.PeakThreshold;
import lorrevel.musictrans.config.SmoothingFrames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The processor's rules: the phases of shapeSpectrum, as their comments give them, the buffer
 * fill at the end of the song and in a loop, and the mapping of buffer positions to the song.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioProcessorTest {
	/**
	 * Shared instances whose order fixes what each index in shape's first argument sets.
	 */
	static final VisualizerPreset[] CONFIGS = {new PeakThreshold(), new FloorThreshold(), new HistoryWeight(),
			new PeakCount(), new MinPeakRatio(), new SmoothingFrames()};

	/** Sets the six configs to these indexes (in CONFIGS order), then shapes spectrum. */
	static float[] shape(int[] indexes, float... spectrum) {
		for (int i = 0; i < CONFIGS.length; i++) {
			ConfigManager.registerConfig(CONFIGS[i]);
			CONFIGS[i].setIndex(indexes[i]);
		}
		AudioProcessor.shapeSpectrum(spectrum);
		return spectrum;
	}

	/**
	 * Values come in tenths: at(30, 0, 80, 20, 20) is 30 bins with 8 at bin 0 and 2 at bin 20.
	 */
	static float[] at(int length, int... binsAndValues) {
		float[] s = new float[length];
		for (int i = 0; i < binsAndValues.length; i += 2) s[binsAndValues[i]] = binsAndValues[i + 1] / 10f;
		return s;
	}

	@Test
	public void shapeSpectrumFollowsTheRuleOfEachPhase() {
		// no history, one peak and no smoothing: the output is the envelope over the highest point
		int[] plain = {0, 0, 0, 0, 0, 0};
		// phase 1, threshold 0.2: a bin 0.05 from its neighbours keeps a quarter
		assertArrayEquals(new float[] {1, 0.3f, 0.0625f, 0.05f}, shape(new int[] {3, 0, 0, 0, 0, 0}, 1, 0.3f, 0.25f, 0.2f), 1e-6f);
		// phase 2, floor 0.1: 0.05 becomes 0.025
		assertEquals(0.025f, shape(new int[] {0, 2, 0, 0, 0, 0}, 1, 0.05f, 1)[1], 1e-6f);
		// phase 2, history weight 0.5: half of the last frame is added
		shape(new int[] {0, 0, 2, 0, 0, 0}, 0, 1, 0, 0, 0);
		assertEquals(0.5f, shape(new int[] {0, 0, 2, 0, 0, 0}, 1, 0, 0, 0, 0)[1], 1e-6f);
		// phase 4, two peaks and ratio 0.5: 8, 2 become 8, 4, so the second shows at a half
		assertEquals(0.5f, shape(new int[] {0, 0, 0, 1, 2, 0}, at(30, 0, 80, 20, 20))[20], 1e-6f);
		// with one peak the floor stays at the highest
		assertEquals(0.25f, shape(plain, at(30, 0, 80, 20, 20))[20], 1e-6f);
		// phase 5: from 2 (the last peak) to 6 at bin 10, bin 6 lies on 3 and bin 9 on 6
		float[] floor = shape(new int[] {0, 0, 0, 1, 1, 0}, at(40, 6, 15, 9, 30, 10, 60, 30, 20));
		assertEquals(0.5f, floor[6], 1e-6f);
		assertEquals(0.5f, floor[9], 1e-6f);
		// phase 6, smoothing 3: the floor falls from 10 towards 2 by a quarter, and rises at once
		int[] smooth = {0, 0, 0, 0, 0, 3};
		assertEquals(1f, shape(smooth, at(50, 0, 100))[0], 1e-6f);
		// After 10, a frame of 2 lowers the floor by a quarter of the gap, to 8, so 2 / 8 = 0.25;
		// the next frame's 16 lifts the floor to 16 at once, giving 1.
		assertEquals(0.25f, shape(smooth, at(50, 0, 20))[0], 1e-6f);
		assertEquals(1f, shape(smooth, at(50, 0, 160))[0], 1e-6f);
		// silence gives zeros, not a division by zero
		assertArrayEquals(new float[6], shape(plain, new float[6]), 0);
	}

	@Test
	public void fillBufferStopsAtTheEndAndWrapsInALoop() throws Exception {
		// 25 mono samples at 1000 Hz holding their own index; 10 ms buffers hold 10 samples
		File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ramp.wav");
		// Only the low byte is set, so sample i holds i; 50 bytes are 25 mono samples.
		byte[] bytes = new byte[50];
		for (int i = 0; i < 25; i++) bytes[2 * i] = (byte) i;
		Files.write(wav.toPath(), bytes);
		AudioFile song = new AudioFile(wav);
		song.setFreq(1000);
		song.setChannels(1);
		song.setLength(bytes.length);
		AudioProcessor p = new AudioProcessor(song, 10);
		// The buffers are private; reflection gives the live array the processor fills.
		Field field = AudioProcessor.class.getDeclaredField("buffers");
		field.setAccessible(true);
		SegmentIndex[] buffers = (SegmentIndex[]) field.get(p);
		// start fills both buffers with samples 0 to 19, so the next fill of buffer 0 gets the
		// last five and zeros, and buffer 1 then gets no segment at all.
		p.start();
		p.fillBuffer(0);
		assertSamples(buffers[0], 20, 21, 22, 23, 24, 0, 0, 0, 0, 0);
		p.fillBuffer(1);
		assertEquals(0, buffers[1].segments.size());
		p.stop();

		// The loop plays 5 to 11, the end being exclusive, so the buffers run 5 to 11 and wrap
		// back to 5.
		p.setSampleStart(5);
		p.setSampleEnd(12);
		p.setLooping(true);
		p.start();
		assertSamples(buffers[0], 5, 6, 7, 8, 9, 10, 11, 5, 6, 7);
		assertSamples(buffers[1], 8, 9, 10, 11, 5, 6, 7, 8, 9, 10);
		// already past a new end: one sample is read before the wrap
		p.setSampleEnd(9);
		p.fillBuffer(0);
		assertSamples(buffers[0], 11, 5, 6, 7, 8, 5, 6, 7, 8, 5);
		p.stop();
	}

	/**
	 * Compares only as many samples as are given.
	 */
	static void assertSamples(SegmentIndex buffer, int... expected) {
		short[] s = new short[expected.length];
		for (int i = 0; i < s.length; i++) s[i] = (short) expected[i];
		assertArrayEquals(s, Arrays.copyOf(buffer.samples, s.length));
	}

	@Test
	public void findRangesMapsBufferPositionsToTheSong() {
		SegmentIndex index = new SegmentIndex(150);
		index.addSegment(100, 50);
		index.addSegment(400, 50);
		index.addSegment(700, 50);
		// Three 50-sample segments from song positions 100, 400 and 700 fill the 150 buffer
		// positions; position 40 is 40 into the first segment, so it maps to 140 with 10 left
		// before the next segment starts.
		assertEquals("140+10 400+10", ranges(index.findRanges(40, 20)));
		assertEquals("140+10", ranges(index.findRanges(40, 10)));
		assertEquals("140+10 400+50 700+20", ranges(index.findRanges(40, 80)));
		assertEquals("740+10", ranges(index.findRanges(140, 20)));
		// 150 is past the buffer's last position, so nothing maps.
		assertEquals("", ranges(index.findRanges(150, 10)));
	}

	static String ranges(List marks) {
		StringBuilder s = new StringBuilder();
		for (Object o : marks) s.append(' ').append(((SampleMark) o).position).append('+').append(((SampleMark) o).length);
		return s.toString().trim();
	}
}
