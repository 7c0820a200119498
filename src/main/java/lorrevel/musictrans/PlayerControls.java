/*
 * Lists the operations a player screen offers: tempo, pause, seeking to a sample, sample rate and
 * channel count, access to the player session and processor, view refresh and stop.
 */
package lorrevel.musictrans;

import android.content.Context;

import lorrevel.musictrans.audio.AudioPlayer;
import lorrevel.musictrans.audio.AudioProcessor;

/**
 * Controls a player screen exposes. getSession yields the AudioPlayer.
 */
public interface PlayerControls {
	public Context getContext();
	public void setTempo(int progress);
	public void togglePause();
	public void seekToSample(int pos, boolean fromWave);
	public int getSampleRate();
	public int getChannels();
	public AudioPlayer getSession();
	public AudioProcessor getProcessor();
	public void updateView();
	public void stop();
}
