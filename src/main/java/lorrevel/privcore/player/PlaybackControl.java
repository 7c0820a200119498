/*
 * The playback operations VideoControllerView drives: transport calls, position and duration in
 * milliseconds, a buffer percentage, and capability checks used to disable buttons.
 */
package lorrevel.privcore.player;

public interface PlaybackControl {

    void start();
    void setBufferPercent(int percent);
    void pause();
    int getDuration();
    int getCurrentPosition();
    void seekTo(int pos);
    boolean isPlaying();
    int getBufferPercentage();
    boolean canPause();
    boolean canSeekBackward();
    boolean canSeekForward();

    void release();

    boolean isSeekable();

}
