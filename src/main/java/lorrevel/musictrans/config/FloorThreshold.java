/*
 * Five floor thresholds from 0.025 to 0.4, each twice the one before, chosen by index.
 */
package lorrevel.musictrans.config;

import lorrevel.musictrans.VisualizerPreset;

/**
 * Envelope level below which a point is squared over it (shapeSpectrum phase 2).
 */
public class FloorThreshold extends VisualizerPreset {

	public FloorThreshold() {
		super(new float[] {0.025f, 0.05f, 0.1f, 0.2f, 0.4f});
	}
}
