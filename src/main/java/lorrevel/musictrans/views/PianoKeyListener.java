/*
 * Receives the pressed key's number; a release carries no key.
 */
package lorrevel.musictrans.views;

/**
 * Callback for piano key presses and releases.
 */
public interface PianoKeyListener {
	
	void onKeyPressed(int key);
	void onKeyReleased();

}
