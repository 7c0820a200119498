/*
 * Checks how ConfigManager's shared static registry picks the active visualizer preset and what
 * loadConfig restores. The first test registers an extra preset that sets only PeakCount to 3,
 * then changes single values to see which preset is reported. It removes that preset in a finally
 * block, because the registry outlives the test. The second test checks that saved values win over
 * defaults, and that a saved preset name wins over both.
 */
package lorrevel.musictrans;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lorrevel.musictrans.config.FloorThreshold;
import lorrevel.musictrans.config.HistoryWeight;
import lorrevel.musictrans.config.MinPeakRatio;
import lorrevel.musictrans.config.PeakCount;
import lorrevel.musictrans.config.PeakThreshold;
import lorrevel.musictrans.config.SmoothingFrames;
import lorrevel.musictrans.config.presets.SpectrumPreset;

import static org.junit.Assert.assertEquals;

/**
 * Which preset the current visualizer values match, and what loadConfig restores.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {
	/** A preset that only sets the peak count, to 4 as the spectrum preset does. */
	static class FourPeaks extends ConfigPreset {
		/**
		 * Shown name of the preset; the active-preset lookup reports the class's simple name,
		 * "FourPeaks", instead.
		 */
		public String getDisplayName(Context c) {
			return "Four peaks";
		}

		public Class[] getConfigClasses() {
			return new Class[] {PeakCount.class};
		}

		/**
		 * One value for each class in getConfigClasses, in the same order: PeakCount is set to 3,
		 * the value the spectrum preset also gives it.
		 */
		public int[] getConfigValues() {
			return new int[] {3};
		}

		public VisualizerType getType() {
			return VisualizerType.Spectrum;
		}
	}

	/**
	 * Can run before every test: the config objects are passed to registerConfig each time, but
	 * the spectrum preset is registered only while none exists for Spectrum.
	 */
	static void register() {
		for (VisualizerPreset config : new VisualizerPreset[] {new PeakThreshold(), new FloorThreshold(), new HistoryWeight(),
				new PeakCount(), new MinPeakRatio(), new SmoothingFrames()}) ConfigManager.registerConfig(config);
		if (ConfigManager.getPresets(VisualizerType.Spectrum) == null) ConfigManager.registerPreset(new SpectrumPreset());
	}

	@Test
	public void theFirstPresetWhoseValuesAllMatchIsActive() {
		register();
		Context context = RuntimeEnvironment.getApplication();
		ConfigPreset four = new FourPeaks();
		ConfigManager.registerPreset(four);
		try {
			// SpectrumPreset was registered first, so while its values all match it is reported
			// even though FourPeaks matches too.
			ConfigManager.applyPresetByName("SpectrumPreset");
			assertEquals("SpectrumPreset", ConfigManager.getActivePresetName(VisualizerType.Spectrum));
			assertEquals("Spectrum default", ConfigManager.getPresetName(VisualizerType.Spectrum, context));
			// The spectrum preset no longer matches, while FourPeaks checks only PeakCount, still
			// 3, so it becomes the first match.
			ConfigManager.setConfigValue(SmoothingFrames.class, 0);
			assertEquals("FourPeaks", ConfigManager.getActivePresetName(VisualizerType.Spectrum));
			// With PeakCount 1 no preset matches, so the name falls back to "custom" and the shown
			// name to "Custom".
			ConfigManager.setConfigValue(PeakCount.class, 1);
			assertEquals("custom", ConfigManager.getActivePresetName(VisualizerType.Spectrum));
			assertEquals("Custom", ConfigManager.getPresetName(VisualizerType.Spectrum, context));
			// An unknown name changes nothing, as the next assertion shows.
			ConfigManager.applyPresetByName("NoSuchPreset");
			assertEquals(1, ConfigManager.getConfigValue(PeakCount.class));
			ConfigManager.applyPresetByName("FourPeaks");
			assertEquals(3, ConfigManager.getConfigValue(PeakCount.class));
			// Applying a preset sets only its own classes, so SmoothingFrames keeps the 0 set
			// above.
			assertEquals(0, ConfigManager.getConfigValue(SmoothingFrames.class));
		} finally {
			// Both lists must drop the preset, or the later tests of this run would still find
			// FourPeaks as a match.
			ConfigManager.getPresets(VisualizerType.Spectrum).remove(four);
			ConfigManager.allPresets.remove(four);
		}
	}

	@Test
	public void loadConfigRestoresSavedValuesOrTheSavedPreset() {
		register();
		Context context = RuntimeEnvironment.getApplication();
		// Zero is set first, so the 3 read after loading proves the preset was applied and was not
		// just left over.
		ConfigManager.setConfigValue(PeakCount.class, 0);
		// nothing saved yet: the spectrum preset
		ConfigManager.loadConfig(context);
		assertEquals(3, ConfigManager.getConfigValue(PeakCount.class));
		ConfigManager.setConfigValue(PeakCount.class, 1);
		ConfigManager.saveConfig(context);
		ConfigManager.applyPresetByName("SpectrumPreset");
		ConfigManager.loadConfig(context);
		assertEquals(1, ConfigManager.getConfigValue(PeakCount.class));
		// a saved preset name wins over the saved values
		context.getSharedPreferences(ConfigManager.class.getCanonicalName(), Context.MODE_PRIVATE).edit()
				.putString(VisualizerType.Spectrum.name(), "SpectrumPreset").commit();
		ConfigManager.loadConfig(context);
		assertEquals(3, ConfigManager.getConfigValue(PeakCount.class));
		assertEquals("SpectrumPreset", ConfigManager.getActivePresetName(VisualizerType.Spectrum));
	}
}
