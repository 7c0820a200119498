/*
 * Base of the indexed settings: a subclass passes its fixed value array, and the public index, 0
 * by default, picks the current value.
 */
package lorrevel.musictrans;

/**
 * One visualizer setting: a short list of values chosen by index. ConfigManager stores the index
 * under getName() and applies presets by setting it.
 */
public abstract class VisualizerPreset {
	public int index;
	private final float[] values;

	protected VisualizerPreset(float[] values) {
		this.values = values;
	}

	/**
	 * The preference key, the simple class name, which is also the key ConfigManager registers
	 * the config under.
	 */
	public String getName() {
		return getClass().getSimpleName();
	}

	public float getCurrentValue() {
		// An index outside the array throws ArrayIndexOutOfBoundsException; for example,
		// FloorThreshold at index 2 gives 0.1.
		return values[index];
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
