/*
 * Four peak ratios from 0.1 to 0.75, so only indexes 0 to 3 are valid.
 */
package lorrevel.musictrans.config;

import lorrevel.musictrans.VisualizerPreset;

/**
 * Least ratio of each kept peak to the one before it (shapeSpectrum phase 4).
 */
public class MinPeakRatio extends VisualizerPreset {

	public MinPeakRatio() {
		super(new float[] {0.1f, 0.25f, 0.5f, 0.75f});
	}
}
