/*
 * Six frame weights from 0 to 8, kept as floats; index 0 gives 0 and index 5 gives 8.
 */
package lorrevel.musictrans.config;

import lorrevel.musictrans.VisualizerPreset;

/**
 * Weight, in frames, of the previous floor level when the floor falls (shapeSpectrum phase 6);
 * read as an int.
 */
public class SmoothingFrames extends VisualizerPreset {

	public SmoothingFrames() {
		super(new float[] {0f, 1f, 2f, 3f, 5f, 8f});
	}
}
