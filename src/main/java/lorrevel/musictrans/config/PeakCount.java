/*
 * Peak counts 1 to 5 are kept as floats, so index 2 gives 3f and a reader casts it to 3.
 */
package lorrevel.musictrans.config;

import lorrevel.musictrans.VisualizerPreset;

/**
 * How many of the strongest peaks the floor curve runs through (shapeSpectrum phase 4); read as an
 * int. A 60-bin spectrum holds at most 5 peaks, as each is the strongest within 12 bins.
 */
public class PeakCount extends VisualizerPreset {

	public PeakCount() {
		super(new float[] {1f, 2f, 3f, 4f, 5f});
	}
}
