/*
 * Forwards MediaPlayer buffering progress, a percent from 0 to 100, to the VideoPlayer's playback
 * control; the MediaPlayer argument is not used.
 */
package lorrevel.privcore.player;

import android.media.MediaPlayer;

class BufferingUpdateHandler implements MediaPlayer.OnBufferingUpdateListener {
	final VideoPlayer player;

	BufferingUpdateHandler(VideoPlayer player) {
		this.player = player;
	}

	/**
	 * The controller's progress bar shows the percent as its secondary progress.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		player.playbackControl.setBufferPercent(percent);
	}
}
