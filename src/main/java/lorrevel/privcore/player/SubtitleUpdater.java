/*
 * Self-rescheduling task that, every 250 ms on its handler, reads the player position, looks up
 * that time in the SubtitleTrack and shows the text in a TextView. After stop(), the next run
 * neither updates nor reposts, which ends the cycle.
 */
package lorrevel.privcore.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import lorrevel.privcore.model.SubtitleTrack;

public class SubtitleUpdater implements Runnable {

    private static final String TAG = SubtitleUpdater.class.getSimpleName();

    private TextView subtitleView = null;
    private SubtitleTrack subtitleTrack = null;
    private MediaPlayer player = null;
    private String lastText = null;
    private boolean running = true;
    private Handler handler = null;

    public SubtitleUpdater(Handler handler, TextView subtitleView, SubtitleTrack subtitles, MediaPlayer player) {
        this.handler = handler;
        this.subtitleView = subtitleView;
        this.subtitleTrack = subtitles;
        this.player = player;
        Log.d(TAG, "Initialized");
    }

    public void updateSubtitle() {

        // Skipped while the player is paused or not yet started, so the last text shown stays on
        // screen.
        if (player.isPlaying()) {
            long position = player.getCurrentPosition();
            String text = subtitleTrack.getTextAt(position);
            // The view is touched only when the text differs from the last one set, so repeated
            // ticks within one cue do not call setText again.
            if (text != lastText) {
                subtitleView.setText(text);
                lastText = text;
            }
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    public void run() {
        if (running) {
            updateSubtitle();
            handler.postDelayed(this, 250);
        }
    }
}
