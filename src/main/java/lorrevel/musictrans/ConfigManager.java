/*
 * Keeps a static registry of visualizer settings (VisualizerPreset objects keyed by simple class
 * name) and of named presets grouped by VisualizerType, and saves both in SharedPreferences.
 * Settings and presets must be registered before loadConfig, getConfig or getActivePreset is
 * called. loadConfig first restores each setting's saved index, then applies the saved Spectrum
 * preset on top. saveConfig writes the indexes and the key of whichever preset currently matches,
 * or "custom". A preset counts as active only by comparing its values with the current setting
 * indexes, so the active preset is worked out each time, not held as a field.
 */
package lorrevel.musictrans;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import lorrevel.musictrans.config.presets.SpectrumPreset;

public class ConfigManager {
	/**
	 * Keyed by getClass().getSimpleName(). Every lookup (getConfig, setConfigValue, applyPreset)
	 * builds the key the same way, so a second class with the same simple name replaces the first
	 * in the map.
	 */
	public static Map configsByName = new HashMap();    
    public static Map presetsByType = new HashMap();
    /**
     * Holds all presets of every type in registration order; applyPresetByName searches this list.
     */
    public static List allPresets = new ArrayList();
    private static final String CUSTOM_NAME = "custom";
    /**
     * Only stored and returned here.
     */
    private static boolean overrideEnabled = false;
    
    public static String getPresetName(VisualizerType type,Context context) {
		ConfigPreset preset = getActivePreset(type);
		// Falls back to the localized custom label when no registered preset matches the current
		// indexes.
		return (preset != null? preset.getDisplayName(context) : context.getText(R.string.config_preset_custom).toString());
	}
	   
	public static VisualizerPreset getConfig(Class clz) {
    	return getConfigByName(clz.getSimpleName());
    }
    
    public static VisualizerPreset getConfigByName(String name) { 
    	VisualizerPreset config = (VisualizerPreset)configsByName.get(name);
    	if (config == null) throw new RuntimeException("Unknown config class "+name);
    	return config;
    }
    
    public static ConfigPreset getActivePreset(VisualizerType type) {
    	// At least one preset must be registered for type. Otherwise list is null and iterating
    	// throws.
    	List list = (List)presetsByType.get(type);
    	// Returns the first preset in registration order whose values all match, so if two presets
    	// match, the one registered earlier wins.
    	for (Iterator i = list.iterator(); i.hasNext();) {
    		ConfigPreset preset =  (ConfigPreset)i.next();
    		if (preset.isActive())
    			return preset;
    	} 	
    	return null;
    }
    
    public static void loadConfig(Context c) {
    	SharedPreferences prefs = getPrefs(c);
    	for (Iterator i = configsByName.values().iterator(); i.hasNext();) {
    		VisualizerPreset config = (VisualizerPreset)i.next();
    		// The index is stored under config.getName(), while the map key is the simple class
    		// name. A stored -1, or no entry at all, leaves that setting unchanged.
    		int value = prefs.getInt(config.getName(), -1);
    		if (value >= 0) {
    			setConfigValue(config.getClass(), value);
    		}
    	}
    	
    	// Runs after the per-setting loop, so a named preset overrides the restored indexes. With
    	// no entry (first run), SpectrumPreset is applied. "custom" keeps the restored indexes.
    	// Any other key goes to applyPresetByName, which does nothing if no preset has that key.
    	String spectrumPreset = prefs.getString(VisualizerType.Spectrum.name(), null);
    	if (spectrumPreset == null) {
    		applyPresetByName(SpectrumPreset.class.getSimpleName());
    	} else if (!spectrumPreset.equals(CUSTOM_NAME)) {
    		applyPresetByName(spectrumPreset);
    	}
    }
    
    
    public static void setConfigValue(Class clz,int index) {
    	getConfig(clz).index = index;
    }
    
    public static void registerConfig(VisualizerPreset config) {
    	configsByName.put(config.getClass().getSimpleName(), config);
    }
    
    public static void registerPreset(ConfigPreset preset) {
    	List list = (List)presetsByType.get(preset.getType());
    	if (list == null) {
    		list = new ArrayList();
    		presetsByType.put(preset.getType(), list);
    	}
    	list.add(preset);
    	allPresets.add(preset);
    }
    
    public static void setOverrideEnabled(boolean value) {
    	overrideEnabled = value;
    }
    
    public static boolean isOverrideEnabled() {
    	return overrideEnabled;
    }
    
    public static float getConfigScale(Class clz) {
    	return getConfig(clz).getCurrentValue();
    }
    
    public static String getActivePresetName(VisualizerType type) {
    	ConfigPreset preset = getActivePreset(type);
    	// "custom" is what saveConfig stores when no preset matches; loadConfig reads it back as
    	// "keep the individual values".
    	return (preset != null? preset.getKey() : CUSTOM_NAME);
    }
    
    public static void saveConfig(Context c) {
    	SharedPreferences.Editor editor = getPrefs(c).edit();
    	for (Iterator i = configsByName.values().iterator(); i.hasNext();) {
    		VisualizerPreset config = (VisualizerPreset)i.next();
    		editor.putInt(config.getName(), config.index);
    	}
    	editor.putString(VisualizerType.Spectrum.name(), getActivePresetName(VisualizerType.Spectrum));
    	// commit writes synchronously, before this method returns.
    	editor.commit();
    }

    public static void applyPresetByName(String name) {
    	for (Iterator i = allPresets.iterator(); i.hasNext();) {
    		ConfigPreset preset = (ConfigPreset)i.next();
    		// Needs an exact key match and stops at the first hit.
    		if (preset.getKey().equals(name)) {
    			applyPreset(preset);
    			break;
    		}
    	}
    }
    
    public static void applyPreset(ConfigPreset preset) {
    	// Classes and values are parallel arrays: values[i] is the index for classes[i]. Each
    	// listed class must already be registered, or getConfigByName throws.
    	Class[] classes = preset.getConfigClasses();
    	for (int i = 0; i < classes.length;i++) {
    		VisualizerPreset config = getConfigByName(classes[i].getSimpleName());
    		if (config != null) {
    			config.setIndex(preset.getConfigValues()[i]);
    		}
    	}
    }
    
	public static int getConfigValue(Class clz) {
    	return getConfig(clz).index;
    }
    
    private static SharedPreferences getPrefs(Context c) {
    	// The preferences file is named after this class's canonical name; the saved indexes and
    	// the preset key share it.
    	return c.getSharedPreferences(ConfigManager.class.getCanonicalName(), Context.MODE_PRIVATE);
    }

	public static List getPresets(VisualizerType type) {
		// Returns the live list, or null if no preset of that type was registered.
		return (List)presetsByType.get(type);
	}
    
}
