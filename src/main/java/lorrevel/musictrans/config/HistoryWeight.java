/*
 * Five history weights from 0 to 0.9; the default index 0 gives 0.
 */
package lorrevel.musictrans.config;

import lorrevel.musictrans.VisualizerPreset;

/**
 * Weight of the previous frame added to the envelope (shapeSpectrum phase 2); 0 keeps no history.
 */
public class HistoryWeight extends VisualizerPreset {

	public HistoryWeight() {
		super(new float[] {0f, 0.25f, 0.5f, 0.75f, 0.9f});
	}
}
