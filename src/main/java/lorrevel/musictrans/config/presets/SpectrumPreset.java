/*
 * Describes one preset as two parallel arrays, the config classes and the index each one is set
 * to, plus its localized name and the visualizer type it belongs to.
 */
package lorrevel.musictrans.config.presets;

import android.content.Context;

import lorrevel.musictrans.ConfigPreset;
import lorrevel.musictrans.R;
import lorrevel.musictrans.VisualizerType;
import lorrevel.musictrans.config.FloorThreshold;
import lorrevel.musictrans.config.HistoryWeight;
import lorrevel.musictrans.config.MinPeakRatio;
import lorrevel.musictrans.config.PeakCount;
import lorrevel.musictrans.config.PeakThreshold;
import lorrevel.musictrans.config.SmoothingFrames;

/**
 * The default spectrum settings: threshold 0.2, floor 0.1, history weight 0.5, 4 peaks, ratio
 * 0.5, smoothing 3.
 */
public class SpectrumPreset extends ConfigPreset {
	private static final Class[] CLASSES = {PeakThreshold.class, FloorThreshold.class,
			HistoryWeight.class, PeakCount.class, MinPeakRatio.class, SmoothingFrames.class};
	// Indexes into each config's values, in the order of CLASSES.
	private static final int[] VALUES = {3, 2, 2, 3, 2, 3};

	public String getDisplayName(Context c) {
		return c.getText(R.string.config_preset_spectrum).toString();
	}

	public Class[] getConfigClasses() {
		// Returns the static array itself, so a caller that writes to it changes the preset
		// everywhere.
		return CLASSES;
	}

	/**
	 * Each entry indexes the config at the same position in CLASSES, so the two arrays must match
	 * in length and order; for example, the fourth entry, 3, picks PeakCount's 4f.
	 */
	public int[] getConfigValues() {
		return VALUES;
	}

	public VisualizerType getType() {
		return VisualizerType.Spectrum;
	}
}
