/*
 * Drives the player screen through its real buttons, dialogs and touch events on a generated
 * stereo sine project. open() writes the samples, a peak file and the project metadata, resets the
 * ProjectManager singleton and starts PlayerActivity on project 0. Playback runs on the engine's
 * own thread and its output is read back from the dump file on external storage. The helpers idle
 * the main looper while they wait, so the UI updates that thread posts get run. Private fields are
 * read by reflection.
 */
package lorrevel.musictrans;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lorrevel.musictrans.audio.AudioFile;
import lorrevel.musictrans.audio.PeakWriter;
import lorrevel.musictrans.config.PeakCount;
import lorrevel.privcore.Alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The player screen driven through its buttons, dialogs and views on a synthesized stereo sine
 * project; what is played is read back from the playback dump (16-bit samples, both channels).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {
	/**
	 * SECOND counts shorts in one second of stereo, 22050 × 2 = 44100; dump sizes, positions and
	 * BUFFER tolerances are compared in these units.
	 */
	static final int RATE = 22050, SECOND = RATE * 2, BUFFER = 8192;
	static final float FULL = 8000 / (float) Math.sqrt(2);

	final File dump = new File(Environment.getExternalStorageDirectory(), "musictrans.pcm");
	ActivityController<PlayerActivity> controller;
	PlayerActivity a;

	/** Opens a project of a sine of hz, left and right at the given amplitudes. */
	void open(int seconds, double hz, double left, double right) throws Exception {
		// Clearing the singleton makes the next getInstance build a new manager that lists the
		// project written below as project 0.
		Field instance = ProjectManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		File dir = new File(Alerts.getStorageDir(RuntimeEnvironment.getApplication()), "projects");
		dir.mkdirs();
		short[] pcm = new short[seconds * SECOND];
		for (int i = 0; i < pcm.length; i += 2) {
			// i advances by 2 over interleaved shorts, so π·hz·i/RATE equals 2π·hz·frame/RATE with
			// frame = i/2.
			double s = Math.sin(Math.PI * hz * i / RATE);
			pcm[i] = (short) (s * left);
			pcm[i + 1] = (short) (s * right);
		}
		AudioFile song = new AudioFile(new File(dir, "sine.wav"));
		// The wav file receives only the raw little-endian samples from this buffer.
		ByteBuffer bytes = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(pcm);
		Files.write(song.wavFile().toPath(), bytes.array());
		PeakWriter peaks = new PeakWriter(song.waveFile());
		peaks.writeSamples(pcm, pcm.length);
		peaks.close();
		song.setFreq(RATE);
		song.setChannels(2);
		// Length is in bytes, two per short; time is in milliseconds.
		song.setLength(pcm.length * 2);
		song.setTime(seconds * 1000);
		song.save();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra(PlayerActivity.EXTRA_PROJECT, 0);
		controller = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		a = controller.get();
		ShadowLooper.idleMainLooper();
	}

	@After
	public void leave() throws Exception {
		// controller is null when a test already destroyed the activity; either way the playback
		// thread is waited for so it cannot write into the next test's dump.
		if (controller != null) controller.pause().stop().destroy();
		awaitEnd();
	}

	/** The UI thread runs what was posted to it, as it would meanwhile on a device, then the click. */
	void click(int id) {
		ShadowLooper.idleMainLooper();
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Meanwhile the UI thread runs what the playback thread posts, as it would on a device. */
	void awaitEnd() throws Exception {
		// Up to 1000 joins of 10 ms, about 10 seconds, with posted UI work run between them; a is
		// null when open() never finished.
		Thread thread = a == null ? null : (Thread) get(a.engine, "thread");
		for (int i = 0; i < 1000 && thread != null && thread.isAlive(); i++) {
			ShadowLooper.idleMainLooper();
			thread.join(10);
		}
		ShadowLooper.idleMainLooper();
	}

	void awaitPosition(long pos) throws Exception {
		// Sleeps up to about 2000 ms and returns without failing if the position is not reached,
		// leaving the caller's assertions to catch it.
		for (int i = 0; i < 2000 && a.engine.getPosition() < pos; i++) Thread.sleep(1);
	}

	static Object get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	short[] playToEnd() throws Exception {
		click(R.id.play);
		awaitEnd();
		byte[] b = Files.readAllBytes(dump.toPath());
		short[] s = new short[b.length / 2];
		ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		return s;
	}

	long played() {
		// Shorts written so far, both channels counted.
		return dump.length() / 2;
	}

	/** RMS of one channel over the middle half. */
	static float rms(short[] s, int channel) {
		double sum = 0;
		// Starts at a quarter of the array, rounded to an even index so the channel offset holds,
		// and stops at three quarters. For 88200 shorts that is 22050 to 66150, 22050 samples of
		// one channel, which is the s.length / 4 divisor.
		for (int i = s.length / 8 * 2 + channel; i < s.length * 3 / 4; i += 2) sum += s[i] * (double) s[i];
		return (float) Math.sqrt(sum / (s.length / 4));
	}

	static int crossings(short[] s, int from, int to, int step) {
		int n = 0;
		// With step 2 only one channel is compared; a sine of f Hz changes sign 2f times a second,
		// hence 880 for 440 Hz.
		for (int i = from + step; i < to; i += step) if ((s[i - step] < 0) != (s[i] < 0)) n++;
		return n;
	}

	String time() throws Exception {
		return (String) get(a.findViewById(R.id.timeView), "timeText");
	}

	int cursor() throws Exception {
		return (Integer) get(a.findViewById(R.id.waveView), "cursorSample");
	}

	@Test
	public void playWritesTheSongAndMovesCursorAndTime() throws Exception {
		open(2, 440, 8000, 4000);
		assertEquals("00:00.0", time());
		short[] out = playToEnd();
		// At least the whole song and at most four buffers more, for the blocks written around the
		// end.
		assertTrue(out.length >= 2 * SECOND && out.length < 2 * SECOND + 4 * BUFFER);
		assertEquals(FULL, rms(out, 0), FULL * 0.1);
		// The right channel was generated at half amplitude, 4000.
		assertEquals(FULL / 2, rms(out, 1), FULL * 0.05);
		assertTrue(time(), time().startsWith("00:01."));
		// The wave cursor counts frames, so it is past one second of the song.
		assertTrue(cursor() > RATE);
	}

	@Test
	public void pauseHoldsPlaybackAndResumeFinishesTheSong() throws Exception {
		open(2, 440, 8000, 8000);
		click(R.id.play);
		awaitPosition(SECOND / 4);
		click(R.id.playbackPause);
		assertTrue(a.engine.isPaused());
		// the block being played when paused is still written
		Thread.sleep(100);
		long held = played();
		Thread.sleep(200);
		assertEquals(held, played());
		assertTrue(held > 0 && held < 2 * SECOND);
		click(R.id.playbackPause);
		awaitEnd();
		assertTrue(played() >= 2 * SECOND);
	}

	@Test
	public void stopEndsPlaybackAndResetsTheTime() throws Exception {
		open(2, 440, 8000, 8000);
		click(R.id.play);
		awaitPosition(SECOND / 4);
		// Clicked without idling first, so position updates already posted by the playback thread
		// are still queued when stop runs.
		a.findViewById(R.id.stop).performClick();
		awaitEnd();
		// positions the playback thread reported before it saw the stop are not shown
		assertEquals("00:00.0", time());
		assertEquals(0, cursor());
		assertFalse(a.engine.isRunning());
		assertTrue(played() < 2 * SECOND);
	}

	@Test
	public void playRightAfterStopPlaysTheSongOnceFromTheStart() throws Exception {
		open(2, 440, 8000, 8000);
		click(R.id.play);
		awaitPosition(SECOND / 4);
		Thread first = (Thread) get(a.engine, "thread");
		a.findViewById(R.id.stop).performClick();
		// Stop and play run back to back with no looper idle between them, and the assertion
		// requires the first thread to have ended by the time play returns.
		a.findViewById(R.id.play).performClick();
		assertFalse("one playback thread", first.isAlive());
		awaitEnd();
		// Between 2 s and 2 s plus four buffers, which rules out both the old and a new thread
		// writing the song.
		assertTrue("played " + played() + " of " + 2 * SECOND, played() >= 2 * SECOND && played() < 2 * SECOND + 4 * BUFFER);
	}

	@Test
	public void rotationKeepsTheScreenPlaying() throws Exception {
		open(2, 440, 8000, 8000);
		click(R.id.play);
		Configuration landscape = new Configuration(a.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// The same instance means the configuration change was handled in place, without
		// recreating the activity.
		assertSame(a, controller.get());
		assertTrue(a.engine.isRunning());
	}

	@Test
	public void rewindPlaysFromTheStartAgain() throws Exception {
		open(2, 440, 8000, 8000);
		click(R.id.play);
		awaitPosition(SECOND / 4);
		click(R.id.playbackPause);
		long before = played();
		click(R.id.playbackRewind);
		assertEquals("00:00.0", time());
		click(R.id.playbackPause);
		awaitEnd();
		// Counted from the moment of the rewind, a full second pass of the song must have been
		// written.
		assertTrue(played() - before >= 2 * SECOND);
	}

	@Test
	public void tapOnTheWaveMovesThePlayPosition() throws Exception {
		open(2, 440, 8000, 8000);
		View wave = a.findViewById(R.id.waveView);
		// Three quarters of the width of a 2 s song is 1.5 s, shown as "00:01.5".
		float x = wave.getWidth() * 0.75f;
		wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
		wave.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 10, 0));
		assertEquals("00:01.5", time());
		short[] out = playToEnd();
		int sounding = 0;
		// Counts left-channel samples louder than 100, i.e. frames where the song is heard.
		for (int i = 0; i < out.length; i += 2) if (Math.abs(out[i]) > 100) sounding++;
		// from 1.5 s: half a second of the song and what the engine held when it jumped, not 2 s
		assertTrue(sounding >= RATE / 2 && sounding < RATE);
	}

	@Test
	public void tapAtTheWaveEdgeWithoutLoopSeeksInsteadOfSettingOne() throws Exception {
		open(2, 440, 8000, 8000);
		ViewGroup frame = (ViewGroup) a.findViewById(R.id.waveView).getParent();
		// where the unset A handle would be, at pixel -1
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 6, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 6, 0));
		// Nearly the whole song plays, so the tap sought to the start and no A point was set.
		assertTrue(playToEnd().length >= 2 * SECOND - 4 * BUFFER);
	}

	@Test
	public void waveformZoomsByPinchAndScrollsByDrag() throws Exception {
		open(4, 440, 8000, 8000);
		View wave = a.findViewById(R.id.waveView);
		// it opens showing the whole song; fingers moving 15 times as far apart zoom in to level 5
		assertEquals(10, get(wave, "zoomLevel"));
		pinch(wave, 160, 100, 120, 1800);
		assertEquals(5, get(wave, "zoomLevel"));
		View zoom = a.findViewById(R.id.zoomIndicator);
		float[] shown = viewport(zoom);
		// Dragging from x 200 to x 50 moves 150 pixels, and the offset below follows it exactly.
		wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 10, 0));
		wave.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_MOVE, 50, 10, 0));
		wave.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_UP, 50, 10, 0));
		assertEquals(150, get(wave, "offset"));
		// the zoom indicator's frame moves right and keeps its width
		float[] scrolled = viewport(zoom);
		assertTrue(scrolled[0] > shown[0]);
		// Widths may differ by a pixel, from rounding.
		assertEquals(shown[1] - shown[0], scrolled[1] - scrolled[0], 1);
		// back out to the whole song: nothing is left to scroll
		pinch(wave, 160, 1800, 1500, 120);
		assertEquals(10, get(wave, "zoomLevel"));
		// At the widest zoom the offset is clamped back to 0.
		assertEquals(0, get(wave, "offset"));
	}

	/** Left and right of the viewport frame the zoom indicator draws. */
	static float[] viewport(View zoom) {
		float[] frame = new float[2];
		// Canvas without a bitmap that records what the view draws, capturing the second drawRect
		// call's left and right edges.
		zoom.draw(new Canvas() {
			int rects;

			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				// the track first, then the viewport
				if (rects++ == 1) {
					frame[0] = left;
					frame[1] = right;
				}
			}
		});
		return frame;
	}

	/** Two fingers at centre -+ from, past the detector's slop to begin, then on to to. */
	static void pinch(View view, float centre, float from, float begin, float to) {
		MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		ids[1].id = 1;
		// The second finger goes down and up as pointer index 1, which is shifted into the action;
		// the two MOVEs carry the begin and end spreads.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
		for (int step = 0; step < actions.length; step++) {
			// Steps 0 and 1 place the fingers at from, step 2 at begin and steps 3 and 4 at to.
			float half = step < 2 ? from : step == 2 ? begin : to;
			MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
			at[0].x = centre - half;
			at[1].x = centre + half;
			at[0].y = at[1].y = 10;
			// Events are 20 ms apart; the first event has one pointer and the rest have two, with
			// unit precision and zero meta state, buttons, device, edges, source and flags.
			view.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, actions[step], step == 0 ? 1 : 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	public void halfSpeedPlaysTwiceAsLongAtTheSamePitch() throws Exception {
		open(2, 440, 8000, 8000);
		((SeekBar) a.findViewById(R.id.speedBar)).setProgress(25);
		assertEquals("50%", ((TextView) a.findViewById(R.id.buttonSpeed)).getText().toString());
		short[] out = playToEnd();
		// Half speed doubles the length: 4 s of shorts, with up to eight buffers of slack.
		assertTrue(out.length >= 4 * SECOND && out.length < 4 * SECOND + 8 * BUFFER);
		// The left channel over one second of output still changes sign 880 times, so the pitch
		// stays at 440 Hz.
		assertEquals(880, crossings(out, SECOND, 2 * SECOND, 2), 10);
	}

	/** Sets A after half a second and B a second later while the song plays; gives {A, B}. */
	long[] loopAB() throws Exception {
		// A 4 s song leaves room for A at 0.5 s and B about a second later.
		open(4, 440, 8000, 8000);
		click(R.id.play);
		awaitPosition(SECOND / 2);
		click(R.id.loopSetA);
		long start = a.engine.getPosition();
		awaitPosition(start + SECOND);
		click(R.id.loopSetB);
		// The playhead loop button reads selected once both points are set.
		assertTrue(a.findViewById(R.id.loopPlayhead).isSelected());
		return new long[] {start, a.engine.getPosition()};
	}

	@Test
	public void loopABRepeatsThatRange() throws Exception {
		long[] loop = loopAB();
		assertTrue(loop[1] > loop[0]);
		// past the song's length the position stays within A..B
		for (int i = 0; i < 5000 && played() < 6 * SECOND; i++) {
			Thread.sleep(1);
			long pos = a.engine.getPosition();
			if (played() > 4 * SECOND) assertTrue(pos >= loop[0] && pos <= loop[1]);
		}
		assertTrue(a.engine.isRunning() && played() >= 6 * SECOND);
	}

	@Test
	public void clearLoopPlaysOnPastB() throws Exception {
		long end = loopAB()[1];
		click(R.id.loopClear);
		awaitPosition(end + 2 * BUFFER);
		// Without the loop the position passes B by more than a buffer.
		assertTrue(a.engine.getPosition() > end + BUFFER);
	}

	@Test
	public void equalizerShowsItsValuesAndCutsABand() throws Exception {
		// A 1000 Hz tone falls in the band the seventh seek bar controls.
		open(2, 1000, 8000, 8000);
		click(R.id.gain);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.eqToggle).performClick();
		// the sixth band, 1 kHz, down to -40 dB
		((SeekBar) dialog.findViewById(R.id.eqSeek7)).setProgress(0);
		dialog.dismiss();
		click(R.id.gain);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) dialog.findViewById(R.id.eqToggle)).isChecked());
		// Reopening the dialog shows the stored gain, the enabled state and the labels; the
		// neighbouring band stays at 0dB.
		assertEquals(0, ((SeekBar) dialog.findViewById(R.id.eqSeek7)).getProgress());
		assertEquals("-40dB", ((TextView) dialog.findViewById(R.id.eqValue7)).getText().toString());
		assertEquals("0dB", ((TextView) dialog.findViewById(R.id.eqValue6)).getText().toString());
		dialog.dismiss();
		// The gain button reads selected while the equalizer is on, and the played tone drops
		// below 10% of full level.
		assertTrue(a.findViewById(R.id.gain).isSelected());
		assertTrue(rms(playToEnd(), 0) < FULL * 0.1);
	}

	@Test
	public void voiceRemovalRemovesACentredTone() throws Exception {
		open(2, 440, 8000, 8000);
		click(R.id.pitch);
		View voice = a.findViewById(R.id.pitch);
		// getCurrent is the state drawable in use now, compared by identity after enabling.
		Drawable off = voice.getBackground().getCurrent();
		ShadowDialog.getLatestDialog().findViewById(R.id.chkEnabled).performClick();
		assertTrue(voice.isSelected());
		assertNotSame("the button shows the effect is on", off, voice.getBackground().getCurrent());
		short[] out = playToEnd();
		assertTrue(rms(out, 0) < FULL * 0.2 && rms(out, 1) < FULL * 0.2);
	}

	@Test
	public void panningLeftOnlySilencesTheRightChannel() throws Exception {
		open(2, 440, 8000, 8000);
		click(R.id.transport);
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.panSeek)).setProgress(0);
		short[] out = playToEnd();
		assertEquals(FULL, rms(out, 0), FULL * 0.1);
		assertEquals(0, rms(out, 1), 1);
	}

	@Test
	public void octaveButtonsMoveTheNoteRangeAndTheSpectrum() throws Exception {
		// Set in the engine before the screen opens, so the first range shown starts at C1 and
		// spans five octaves.
		NativeInterface.dspSpectrumSetOctave(1);
		open(2, 440, 8000, 8000);
		TextView range = (TextView) a.findViewById(R.id.noteRange);
		assertEquals("C1 – B5", range.getText().toString());
		click(R.id.octaveDown);
		assertEquals("C0 – B4", range.getText().toString());
		// At the lowest octave the down button is disabled; at the highest the up button is.
		assertFalse(a.findViewById(R.id.octaveDown).isEnabled());
		for (int i = 0; i < NativeInterface.maxOctave; i++) click(R.id.octaveUp);
		assertEquals("C4 – B8", range.getText().toString());
		assertTrue(a.findViewById(R.id.octaveDown).isEnabled());
		assertFalse(a.findViewById(R.id.octaveUp).isEnabled());
		// maxOctave − 1 downs from the top bring the range back to C1, where A4 is key 45.
		for (int i = 1; i < NativeInterface.maxOctave; i++) click(R.id.octaveDown);
		// a start right after a stop keeps the spectrum running
		a.spectrumController.stop();
		a.spectrumController.start();
		click(R.id.loopPlayhead);
		click(R.id.play);
		// A4 is key 45 from C1, key 33 from C2
		assertEquals(45, awaitSpectrumPeak(45));
		click(R.id.octaveUp);
		assertEquals("C2 – B6", range.getText().toString());
		assertEquals(33, awaitSpectrumPeak(33));
	}

	/** The loudest key the spectrum view shows, once it is key or after a while. */
	int awaitSpectrumPeak(int key) throws Exception {
		// Polls up to 300 times 10 ms, about 3 s, and returns the last peak seen so a mismatch
		// shows in the assertion.
		int peak = -1;
		for (int i = 0; i < 300 && peak != key; i++) {
			Thread.sleep(10);
			float[] m = (float[]) get(a.findViewById(R.id.spectrumView), "magnitudes");
			peak = 0;
			for (int k = 1; k < m.length; k++) if (m[k] > m[peak]) peak = k;
		}
		return peak;
	}

	@Test
	public void pianoKeyPlaysItsTone() throws Exception {
		NativeInterface.dspSpectrumSetOctave(1);
		open(1, 440, 8000, 8000);
		ByteArrayOutputStream tone = new ByteArrayOutputStream();
		// The listener is called from the audio thread, so writes and the final read share a lock;
		// it keeps the first 88200 bytes only.
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			synchronized (tone) {
				if (tone.size() < 88200) tone.write(data, 0, data.length);
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		View piano = a.findViewById(R.id.pianoView);
		piano.draw(new Canvas(Bitmap.createBitmap(piano.getWidth(), piano.getHeight(), Bitmap.Config.ARGB_8888)));
		// A4 is the 27th white key from C1; low on the key, below the black keys
		float x = 26.5f * piano.getWidth() / 35, y = piano.getHeight() * 0.9f;
		piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 0; i < 200 && tone.size() < 88200; i++) Thread.sleep(10);
		// Taken after the tone started, so the join below waits for this very thread.
		Thread player = (Thread) get(a.spectrumController, "tone");
		// the finger slides up off the keyboard and lifts there; then a touch that is cancelled
		piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, -20, 0));
		piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, -20, 0));
		player.join(2000);
		assertFalse("the tone stops", player.isAlive());
		piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		player = (Thread) get(a.spectrumController, "tone");
		// A cancelled touch has to stop the tone the same way a lift does.
		piano.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, x, y, 0));
		player.join(2000);
		assertFalse(player.isAlive());
		ShadowAudioTrack.removeAudioDataListener(listener);
		assertTrue(tone.size() >= 88200);
		short[] s = new short[44100];
		synchronized (tone) {
			ByteBuffer.wrap(tone.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
		}
		// Two sign changes per 440 Hz cycle over the collected second give 880.
		assertEquals(880, crossings(s, 0, s.length, 1), 4);
	}

	@Test
	public void visualizerPresetTurnsCustomAndIsKeptOnLeaving() throws Exception {
		open(1, 440, 8000, 8000);
		assertEquals("SpectrumPreset", ConfigManager.getActivePresetName(VisualizerType.Spectrum));
		// Any value no preset holds makes the active name "custom".
		ConfigManager.setConfigValue(PeakCount.class, 0);
		assertEquals("custom", ConfigManager.getActivePresetName(VisualizerType.Spectrum));
		// Destroying the activity stores the custom value; applying the preset afterwards and
		// loading again brings back 0 and "custom".
		controller.pause().stop().destroy();
		controller = null;
		ConfigManager.applyPresetByName("SpectrumPreset");
		ConfigManager.loadConfig(a);
		assertEquals(0, ConfigManager.getConfigValue(PeakCount.class));
		assertEquals("custom", ConfigManager.getActivePresetName(VisualizerType.Spectrum));
	}
}
