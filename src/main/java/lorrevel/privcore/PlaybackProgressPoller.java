/*
 * Reports a media player's position to a listener every two seconds, by reposting itself on a
 * handler between start and stop.
 */
package lorrevel.privcore;

import android.media.MediaPlayer;
import android.os.Handler;

public class PlaybackProgressPoller implements Runnable {
    private static final int MS_PER_SECOND = 1000;

    private static final int POLL_INTERVAL_MS = 2 * MS_PER_SECOND;

    private MediaPlayer player;
    private PlaybackListener listener;
    private Handler handler;
    private boolean running = true;

    public PlaybackProgressPoller(Handler handler, PlaybackListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    public void start() {
        running = true;
        listener.onStarted();
        handler.postDelayed(this, POLL_INTERVAL_MS);
    }

    /**
     * Must be set before the first poll runs, because run reads the player without a null check.
     */
    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void stop() {
        running = false;
        // Removing queued callbacks, as well as clearing running, stops a post that is already
        // pending.
        handler.removeCallbacks(this);
        listener.onStopped();
    }

    public void notifyEnded() {
        listener.onEnded();
    }

    @Override
    public void run() {
        if (running) {
            if (player.getDuration() > 0) {
                // Milliseconds are reported as whole seconds; for example, 4500 becomes 4.
                listener.onPosition(player.getCurrentPosition() / MS_PER_SECOND);
            }
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    }

}
