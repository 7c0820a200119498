/*
 * Holds one cached chunk of peak bytes for the wave view.
 */
package lorrevel.musictrans.views;

class WaveWindow {
	final WaveView view;
	byte[] data;
	int offset;

	WaveWindow(WaveView view) {
		this.view = view;
	}
}
