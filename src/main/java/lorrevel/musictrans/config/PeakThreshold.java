/*
 * Six thresholds from 0.05 to 0.4, chosen by index; index 3 gives 0.2.
 */
package lorrevel.musictrans.config;

import lorrevel.musictrans.VisualizerPreset;

/**
 * Mean distance to the neighbouring bins below which a bin is scaled down (shapeSpectrum phase 1).
 */
public class PeakThreshold extends VisualizerPreset {

	public PeakThreshold() {
		super(new float[] {0.05f, 0.1f, 0.15f, 0.2f, 0.3f, 0.4f});
	}
}
