/*
 * On a media player error, marks the VideoPlayer stopped and stop-requested so that no ended
 * notice goes out, releases the subtitle and poller timers and resets the player. Returning false
 * reports the error as unhandled.
 */
package lorrevel.privcore.player;

import android.media.MediaPlayer;

class ErrorHandler implements MediaPlayer.OnErrorListener {
    final VideoPlayer player;

    ErrorHandler(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        player.playing = false;
        player.stopRequested = true;
        player.releaseSubtitles();
        player.mediaPlayer.reset();
        return false;
    }
}
