package lorrevel.musictrans;

import android.content.Context;

import lorrevel.musictrans.audio.AudioPlayer;
import lorrevel.musictrans.audio.AudioProcessor;

/**
 * Controls a player screen exposes. getSession yields the AudioPlayer and getPlayer the
 * AudioProcessor.
 */
public interface PlayerControls {
	public Context getContext();
	public void seekTo(int time);
	public void pause();
	public void setLooping(int loopPause, boolean loop);
	public int getCurrentPosition();
	public int getDuration();
	public AudioPlayer getSession();
	public AudioProcessor getPlayer();
	public void updateView();
	public void stop();
}
