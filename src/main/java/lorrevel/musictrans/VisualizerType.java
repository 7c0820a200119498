/*
 * Kinds of visualizer. Spectrum is the only one, and its name() is a preference key in
 * ConfigManager.
 */
package lorrevel.musictrans;

public enum VisualizerType {
	Spectrum;
}
