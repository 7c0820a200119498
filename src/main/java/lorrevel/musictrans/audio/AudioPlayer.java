/*
 * Keeps playback settings and state that a PlaybackThread reads while it plays from sink. start
 * creates the thread and starts sink; the thread polls paused, running, seekTarget, limit and
 * useLimit and writes position. pause, resume and markStopped only set fields, so they take effect
 * on the thread's next loop pass.
 */
package lorrevel.musictrans.audio;

import java.io.IOException;

public class AudioPlayer {
	static String TAG = AudioPlayer.class.getSimpleName();
	
	int bufferSize;
	int sampleRate;
	int channelCount;
	
	/**
	 * Length of each idle sleep while paused.
	 */
	private static long SLEEP_MS = 200;
	PositionListener listener;
	AudioStream sink;
	boolean running = false;
	boolean paused = false;
	boolean useLimit = false;
	long limit = Long.MAX_VALUE;
	Thread thread  = null;
	long position = 0;
	/**
	 * -1 means no seek is pending.
	 */
	int seekTarget = -1;
	
	static int roundUp(int bufferSize) {
		// Rounds up to a multiple of 4096, e.g. 5000 becomes 8192 and 4096 stays 4096.
		return (bufferSize + 4096 - 1) / 4096 * 4096;
	}

	public AudioPlayer(AudioStream sink, int playbackBufferSize, int sampleRate, int channelCount) {
		this.bufferSize = roundUp(playbackBufferSize); 
		this.sampleRate = sampleRate;
		this.sink = sink;
		this.channelCount = channelCount;
	}
	
	public void start() throws IOException {
		// A new start waits for the previous playback thread to end, so that thread's exit cannot
		// end this playback.
		if (thread != null) try {
			thread.join();
		} catch (InterruptedException e) {
		}
		thread = new PlaybackThread(this);
		running = true;
		sink.start();
		thread.start();
	}
	
	public void seekTo(int position) {
		this.seekTarget = position; 
	}
	
	public void setLimit(long limit) {
		this.limit = limit;
	}
	
	public void setListener(PositionListener listener) {
		this.listener = listener;
	}
	
	public void setUseLimit(boolean useLimit) {
		this.useLimit = useLimit;
	}

	protected void waitInterval() {
		try {
			Thread.sleep(SLEEP_MS);
		} catch (Exception e) {
		}		
	}

	public void togglePause() {
		if (paused) resume();
		else pause();
	}
	
	public void pause() {
		paused = true;
	}
	
	public void resume() {
		paused = false;
		// The interrupt cuts short the paused thread's waitInterval sleep, so playback continues
		// at once.
		if (thread != null) thread.interrupt();
	}

	public boolean isPaused() {
		return paused;
	}

	public void markStopped() {
		// The playback loop ends after its current pass, when it checks running.
		running = false;
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public long getPosition() {
		return position;
	}
	
	public void clearLimit() {
		// Long.MAX_VALUE means no buffer is skipped even while useLimit is set.
		limit = Long.MAX_VALUE;
	}
}
