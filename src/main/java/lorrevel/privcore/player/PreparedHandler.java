/*
 * Bridges the MediaPlayer prepared callback to its owning VideoPlayer, starting playback, the
 * controller and the shown notice once media is ready.
 */
package lorrevel.privcore.player;

import android.media.MediaPlayer;

class PreparedHandler implements MediaPlayer.OnPreparedListener {
	final VideoPlayer player;

	PreparedHandler(VideoPlayer player) {
		this.player = player;
	}

	/**
	 * Playback starts at the requested offset; the controller is shown and the poller started.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		// The seek comes before start, so playback begins at startOffsetMs instead of at the
		// media's beginning.
		player.playbackControl.seekTo(player.startOffsetMs);
		player.playbackControl.start();
		player.controller.showDefault();
		player.notifyShown();
	}
}
