/*
 * Tests IIR filter design by running designed filters over synthetic signals at 44100 Hz. gain
 * measures the steady-state amplitude of a unit sine. The design test uses it to require
 * near-unity gain at a pass frequency and less than 0.01 at a stop frequency for every response
 * and approximation. Other tests check that band-passes built from AudioProcessor's voice cut
 * settings die away after an impulse, that IirFilter runs its difference equation exactly and
 * refuses a denominator not led by 1, and that the Equalizer curve follows its band gains.
 */
package lorrevel.musictrans.tone.filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.AudioProcessor;
import lorrevel.musictrans.audio.Equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FilterDesignTest {

	/** Peak output over the second half of one second of a unit sine at 44100 Hz. */
	static double gain(TransferFunction tf, double hz) {
		IirFilter filter = new IirFilter(tf);
		double peak = 0;
		for (int i = 0; i < 44100; i++) {
			double y = filter.process(Math.sin(2 * Math.PI * hz * i / 44100));
			if (i > 22050) peak = Math.max(peak, Math.abs(y));
		}
		return peak;
	}

	@Test
	public void everyResponseAndApproximationPassesAndStops() {
		// Pass and stop frequencies per response; edges 1000 Hz (low/high pass) or 500-2000 Hz.
		double[][] passStop = {{100, 10000}, {10000, 100}, {1000, 15000}, {4000, 1000}};
		for (FilterResponse response : FilterResponse.values()) {
			for (FilterApproximation approximation : FilterApproximation.values()) {
				// Ordinals 0 and 1 are the single-edge responses designed at 1000 Hz; the others
				// get 500 Hz as their first edge, and 2000 is passed in every case.
				boolean band = response.ordinal() > 1;
				TransferFunction tf = FilterFactory.designWithApproximation(44100, response, approximation, 4, 0.5, band ? 500 : 1000, 2000);
				String name = response + " " + approximation;
				// Every design is expected to come out normalised with denominator[0] exactly 1,
				// the only form IirFilter accepts.
				assertEquals(name, 1.0, tf.denominator[0], 0);
				// Within 0.07 of unit gain at the pass frequency.
				assertEquals(name, 1.0, gain(tf, passStop[response.ordinal()][0]), 0.07);
				assertTrue(name, gain(tf, passStop[response.ordinal()][1]) < 0.01);
			}
		}
	}

	@Test
	public void voiceBandPassStaysStableOverTheDialogRange() {
		AudioFile file = new AudioFile(null);
		file.setFreq(44100);
		file.setChannels(2);
		AudioProcessor p = new AudioProcessor(file, 100);
		// Both voice dialog bars run 0..50.
		for (int low = 0; low <= 50; low += 25) {
			for (int high = 0; high <= 50; high += 25) {
				p.setLowCut(low);
				p.setHighCut(high);
				IirFilter filter = new IirFilter(FilterFactory.designButterworth(44100, FilterResponse.bandpass, 4, p.getLowFrequency(), p.getHighFrequency()));
				// One impulse, then zeros. In a stable filter the response has died away by the
				// third second, so the largest magnitude over that second must be under 1e-9; a
				// filter that rang on or grew would fail.
				double tail = 0, y = filter.process(1);
				for (int i = 1; i < 3 * 44100; i++) {
					y = filter.process(0);
					if (i > 2 * 44100) tail = Math.max(tail, Math.abs(y));
				}
				assertTrue(low + "/" + high + ": " + tail, tail < 1e-9);
			}
		}
	}

	@Test
	public void iirFilterRunsItsDifferenceEquation() {
		// y[n] = x[n] + .5 x[n-1] + .25 x[n-2] + .125 x[n-3] + .5 y[n-1] - .25 y[n-3]
		TransferFunction tf = new TransferFunction();
		tf.numerator = new double[] {1, 0.5, 0.25, 0.125};
		tf.denominator = new double[] {1, -0.5, 0, 0.25};
		IirFilter filter = new IirFilter(tf);
		double[] impulse = new double[8];
		for (int i = 0; i < 8; i++) impulse[i] = filter.process(i == 0 ? 1 : 0);
		// Traced: y0=1; y1=.5+.5*1=1; y2=.25+.5*1=.75; y3=.125+.5*.75-.25*1=.25;
		// y4=.5*.25-.25*1=-.125.
		assertArrayEquals(new double[] {1, 1, 0.75, 0.25, -0.125, -0.25, -0.1875, -0.0625}, impulse, 1e-12);
		// A leading coefficient of 2 must be refused, not divided out.
		tf.denominator = new double[] {2, -0.5};
		try {
			new IirFilter(tf);
			fail("a[0] must be 1");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void equalizerCurveFollowsTheBands() {
		// A size of 4096 gives 2048 curve points, one per bin up to 22050 Hz, each about 10.77 Hz
		// wide.
		Equalizer eq = new Equalizer(44100, 4096);
		// The only zero is the sixth gain, which the checks below place at 1000 Hz.
		eq.setGains(new float[] {0.5f, 1, 1, 1, 1, 0, 1, 1, 1, 0.25f});
		float[] curve = eq.getSpectrum();
		double hzPerBin = 22050.0 / 2048;
		assertEquals(2048, curve.length);
		// Flat ends hold the outer bands; each band's frequency takes its gain.
		assertEquals(0.5, curve[1], 1e-6);
		assertEquals(0.25, curve[2047], 1e-6);
		// 250 Hz falls on bin round(250/10.77)=23, and 1000 Hz on bin 93.
		assertEquals(1, curve[(int) Math.round(250 / hzPerBin)], 0.02);
		assertEquals(0, curve[(int) Math.round(1000 / hzPerBin)], 0.02);
		// Between bands it moves one way: down from 500 Hz to the cut at 1000 Hz.
		for (int k = (int) Math.round(500 / hzPerBin); k < 1000 / hzPerBin; k++) assertTrue(curve[k + 1] <= curve[k]);
	}
}
