/*
 * Drives start, resume and stop of the activity's AudioPlayer, and keeps the spectrum updates and
 * the waveform cursor in step with it. The engine and processor are read from the activity on
 * every call, so the controller follows whatever the activity holds now. startPosition is the only
 * state kept here: it is set between plays and used up by the next play().
 */
package lorrevel.musictrans;

import android.util.Log;

import java.io.IOException;

import lorrevel.musictrans.audio.AudioPlayer;
import lorrevel.musictrans.audio.AudioProcessor;

/**
 * Starts and ends playback of the player screen's project.
 */
public class TimeController {
	private static final String TAG = TimeController.class.getSimpleName();

	final PlayerActivity activity;
	/**
	 * Where the next start plays from when no loop is on: the beginning, or the position chosen while
	 * stopped. A start, a stop and the end of the song all bring it back to the beginning.
	 */
	int startPosition = 0;

	TimeController(PlayerActivity activity) {
		this.activity = activity;
	}

	/**
	 * Resumes paused playback; when stopped, starts it from the loop start when looping, otherwise
	 * from startPosition. Does nothing while playing.
	 */
	public void play() {
		AudioPlayer engine = activity.engine;
		AudioProcessor processor = activity.processor;
		if (engine.isRunning()) {
			if (engine.isPaused()) {
				engine.resume();
				activity.spectrumController.setUpdating(true);
			}
			return;
		}
		try {
			// The processor starts at its sample start, which is the loop start or 0.
			engine.start();
		} catch (IOException e) {
			Log.e(TAG, "cannot start playback of " + activity.project, e);
			// A failed start leaves the engine marked stopped and returns before the spectrum is
			// switched on.
			engine.markStopped();
			return;
		}
		activity.spectrumController.setUpdating(true);
		// Without a loop, playback moves on to startPosition unless the processor starts there anyway.
		if (!processor.isLooping() && (startPosition > 0 || processor.isPastStart())) {
			// Example: with startPosition 0 and the processor still at its start, the seek is
			// skipped. With startPosition 4410, playback seeks there even though the engine began
			// at 0.
			activity.seekToSample(startPosition, false);
		}
		startPosition = 0;
		activity.updateView();
	}

	public void stop() {
		AudioPlayer engine = activity.engine;
		engine.markStopped();
		// The pause flag outlives the thread, so a stop while paused clears it for the next start.
		if (engine.isPaused()) {
			engine.resume();
		}
		startPosition = 0;
		activity.spectrumController.setUpdating(false);
		activity.waveController.updateCursor(0);
	}
}
