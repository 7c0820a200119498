/*
 * Describes a preset for one VisualizerType as parallel arrays of settings classes and index
 * values; ConfigManager applies it and checks whether it is active.
 */
package lorrevel.musictrans;

import android.content.Context;

public abstract class ConfigPreset {
	public abstract String getDisplayName(Context c);
	public abstract Class[] getConfigClasses();
	public abstract int[] getConfigValues();
	public abstract VisualizerType getType();

	public String getKey() {
		return getClass().getSimpleName();
	}
	
	public boolean isActive() {
		boolean result = true;
		Class[] classes = getConfigClasses();
		int[] values = getConfigValues();
		for (int i = 0; i< classes.length;i++) {
			// Stops at the first mismatch. With no classes, the preset counts as active.
			result = (ConfigManager.getConfigValue(classes[i]) == values[i]);
			if (!result) {
				break;
			}
		}
		return result;
	}
	
}
