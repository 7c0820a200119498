/*
 * On playback end, marks the VideoPlayer stopped and tells its progress poller the video ended,
 * unless stop() or an error set stopRequested. That notice must come before releaseSubtitles,
 * which nulls the poller; the player is then reset.
 */
package lorrevel.privcore.player;

import android.media.MediaPlayer;

class CompletionHandler implements MediaPlayer.OnCompletionListener {
    final VideoPlayer player;

    CompletionHandler(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        player.playing = false;
        if (!player.stopRequested && player.progressPoller != null) {
            player.progressPoller.notifyEnded();
        }
        player.releaseSubtitles();
        player.mediaPlayer.reset();
    }
}
