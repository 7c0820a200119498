/*
 * Callbacks for playback start, position in seconds, stop and end.
 */
package lorrevel.privcore;

public interface PlaybackListener {
    void onStarted();

    void onPosition(int position);

    void onStopped();

    void onEnded();
}
