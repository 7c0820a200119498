/*
 * Callback receiving a playback position as a long.
 */
package lorrevel.musictrans.audio;

public interface PositionListener {
	void onPosition(long pos);
}
