/*
 * Adapts an Android MediaPlayer to PlaybackControl by forwarding play, pause, seek, position and
 * duration calls to it. The buffer percentage is kept here, because it arrives only through
 * setBufferPercent.
 */
package lorrevel.privcore.player;

import android.media.MediaPlayer;

public class MediaPlayerPlaybackControl implements PlaybackControl {

    private MediaPlayer player;
    private int bufferPercent = 0;

    public MediaPlayerPlaybackControl(MediaPlayer player) {
        this.player = player;
    }

    @Override
    public void start() {
        // Each start clears the stored buffer level, so the controller's secondary progress reads
        // 0 until the next setBufferPercent.
        bufferPercent = 0;
        player.start();
    }

    @Override
    public void setBufferPercent(int percent) {
        this.bufferPercent = percent;
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public void release() {
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    /**
     * All four capability checks return true, so disableUnavailableButtons in the controller never
     * disables a button for this control.
     */
    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }
}
