/*
 * Drives VideoPlayer with Robolectric's ShadowMediaPlayer, which is told in setUp that CLIP lasts
 * 3725000 ms. The player gets a surface and a subtitle view inside an overlay. Its playback
 * listener is a PlaybackProgressPoller posting to the main looper, so started, position, stopped
 * and ended events all land in one string. Tests move the main looper's clock forward with idle,
 * so the poller, subtitle updates and the controller's hide timer can run, then check the
 * overlay's views, the events and the media player's state. The last tests cover the controller's
 * enabled buttons and SubtitleTrack's cue lookup on its own.
 */
package lorrevel.privcore.player;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import lorrevel.privcore.PlaybackListener;
import lorrevel.privcore.PlaybackProgressPoller;
import lorrevel.privcore.R;
import lorrevel.privcore.model.SubtitleTrack;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	private static final String CLIP = "http://127.0.0.1/clip.mp4";
	private FrameLayout overlay;
	private TextView subtitles;
	private VideoPlayer player;
	private final StringBuilder events = new StringBuilder();

	@Before
	public void setUp() {
		// 3725000 ms is 1:02:05, the duration the controller is expected to show; the second
		// argument is a preparation delay of 0.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(3725000, 0));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		overlay = new FrameLayout(activity);
		subtitles = new TextView(activity);
		SurfaceView surface = new SurfaceView(activity);
		overlay.addView(surface);
		overlay.addView(subtitles);
		activity.setContentView(overlay);
		player = new VideoPlayer(activity, surface, overlay, subtitles);
		player.setPlaybackListener(new PlaybackProgressPoller(new Handler(Looper.getMainLooper()), new PlaybackListener() {
			public void onStarted() { events.append("started "); }
			public void onPosition(int position) { events.append(position).append(' '); }
			public void onStopped() { events.append("stopped "); }
			public void onEnded() { events.append("ended "); }
		}));
	}

	/**
	 * Runs main-thread work that falls due within ms of simulated time.
	 */
	private static void idle(int ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private String text(int id) {
		return ((TextView) overlay.findViewById(id)).getText().toString();
	}

	@Test
	public void playsFromOffsetWithControllerPollerAndSubtitles() {
		SubtitleTrack track = new SubtitleTrack();
		track.addCue("Hello", 3500, 1000);
		// The offset is in seconds, as the "00:03" current time shows; the cue shows from 3500 ms
		// for 1000 ms.
		player.playWithSubtitles(CLIP, 3, track);
		ShadowLooper.idleMainLooper();
		assertTrue(player.isPlaying());
		// The controller is expected as the overlay's third child, after the surface and the
		// subtitle view.
		VideoControllerView controller = (VideoControllerView) overlay.getChildAt(2);
		assertTrue(controller.isShowing());
		assertEquals("00:03", text(R.id.time_current));
		assertEquals("1:02:05", text(R.id.time));
		assertEquals("started ", events.toString());
		assertEquals(View.VISIBLE, subtitles.getVisibility());
		// One second in, the clock is at 4000 ms, inside the cue. Another second takes it to 5000,
		// past the cue's end at 4500, and the poller reports position 5.
		idle(1000);
		assertEquals("Hello", subtitles.getText().toString());
		idle(1000);
		assertEquals("started 5 ", events.toString());
		assertEquals("", subtitles.getText().toString());
	}

	@Test
	public void aNewVideoStopsThePreviousSubtitles() {
		SubtitleTrack track = new SubtitleTrack();
		track.addCue("Old", 1500, 5000);
		player.playWithSubtitles(CLIP, 0, track);
		ShadowLooper.idleMainLooper();
		SubtitleTrack next = new SubtitleTrack();
		next.addCue("New", 5000, 1000);
		player.playWithSubtitles(CLIP, 0, next);
		ShadowLooper.idleMainLooper();
		// The old cue spans 1500 to 6500 ms and the new one starts at 5000, so two seconds in
		// neither should show; empty text means the old track no longer updates the view.
		idle(2000);
		assertEquals("", subtitles.getText().toString());
	}

	@Test
	public void onlyAnEndByItselfReportsEnded() {
		ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(60000, 0);
		failing.scheduleErrorAtOffset(1500, 1, 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1/bad.mp4"), failing);
		// Kept so the same poller can be set again before each later play.
		PlaybackProgressPoller poller = player.progressPoller;
		// 3724 s is one second before the end of the 3725 s clip, so playback has ended within the
		// 1500 ms below.
		player.play(CLIP, 3724);
		ShadowLooper.idleMainLooper();
		// With no subtitle track the subtitle view is hidden.
		assertEquals(View.INVISIBLE, subtitles.getVisibility());
		idle(1500);
		// A natural end reports ended before stopped.
		assertEquals("started ended stopped ", events.toString());
		assertFalse(player.isPlaying());
		// Back on the video stops it; an error ends it: neither is reported as ended.
		for (String location : new String[] {CLIP, "http://127.0.0.1/bad.mp4"}) {
			events.setLength(0);
			player.setPlaybackListener(poller);
			player.play(location, 0);
			ShadowLooper.idleMainLooper();
			if (location.equals(CLIP)) {
				// a stop on the idle player, which MediaPlayer's state table forbids, fails here
				shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
				// A full back press, down then up, on the surface stops playback.
				player.surfaceView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				player.surfaceView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				// Back to silent, so the later state changes in this loop are not asserted.
				shadowOf(player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
			}
			// Three seconds is enough to cover the error that the failing clip raises at 1500 ms.
			idle(3000);
			assertEquals(location, "started stopped ", events.toString());
			assertFalse(player.isPlaying());
		}
	}

	@Test
	public void unplayableLocationShowsAnError() {
		// Setting this location as the data source throws an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/gone.mp4"), new IOException("gone"));
		player.play("http://127.0.0.1/gone.mp4", 0);
		assertFalse(player.isPlaying());
		assertEquals("Error playing video", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void controllerSeeksPausesAndHidesUntilTheVideoIsTapped() {
		// Starts 60 s in.
		player.play(CLIP, 60);
		ShadowLooper.idleMainLooper();
		ImageButton pause = (ImageButton) overlay.findViewById(R.id.pause);
		pause.performClick();
		assertFalse(player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_media_play, shadowOf(pause.getDrawable()).getCreatedFromResId());
		// The buffering listener is read from MediaPlayer's private field and called directly to
		// report 45 percent buffered.
		MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(player.mediaPlayer, "mOnBufferingUpdateListener");
		buffering.onBufferingUpdate(player.mediaPlayer, 45);
		overlay.findViewById(R.id.ffwd).performClick();
		ShadowLooper.idleMainLooper();
		// Fast forward moves 15 s ahead to 75000 ms, and rewind later moves 5 s back to 70000,
		// each within 100 ms.
		assertEquals(75000, player.mediaPlayer.getCurrentPosition(), 100);
		// 45 percent shows as 450, so the seek bar's scale runs to 1000.
		assertEquals(450, ((SeekBar) overlay.findViewById(R.id.mediacontroller_progress)).getSecondaryProgress());
		overlay.findViewById(R.id.rew).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(70000, player.mediaPlayer.getCurrentPosition(), 100);
		// After four idle seconds the controller has hidden itself; a tap on the surface brings it
		// back.
		idle(4000);
		assertFalse(player.controller.isShowing());
		player.surfaceView.performClick();
		assertTrue(player.controller.isShowing());
		// The same button resumes playback and switches back to the pause icon.
		pause.performClick();
		assertTrue(player.mediaPlayer.isPlaying());
		assertEquals(R.drawable.ic_media_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void controllerDisablesTheButtonsTheControlCannotUse() {
		player.play(CLIP, 0);
		ShadowLooper.idleMainLooper();
		VideoControllerView controller = new VideoControllerView(overlay.getContext());
		// The overrides report that seeking back and pausing are impossible, so those buttons are
		// disabled when the controller shows, while fast forward stays enabled.
		controller.setMediaPlayer(new MediaPlayerPlaybackControl(player.mediaPlayer) {
			public boolean canSeekBackward() {
				return false;
			}

			public boolean canPause() {
				return false;
			}
		});
		controller.setAnchorView(overlay);
		controller.show(0);
		assertFalse(controller.findViewById(R.id.rew).isEnabled());
		assertTrue(controller.findViewById(R.id.ffwd).isEnabled());
		assertFalse(controller.findViewById(R.id.pause).isEnabled());
	}

	@Test
	public void subtitleCueLookup() {
		SubtitleTrack track = new SubtitleTrack();
		// Cues take text, a start and a duration in ms: "one" spans 1000 to 1500 and "two" spans
		// 2000 to 3000, both ends inclusive.
		track.addCue("one", 1000, 500);
		track.addCue("two", 2000, 1000);
		assertEquals("", track.getTextAt(999));
		assertEquals("one", track.getTextAt(1000));
		assertEquals("one", track.getTextAt(1500));
		assertEquals("", track.getTextAt(1501));
		assertEquals("two", track.getTextAt(2500));
		// 3001 is just past the end of "two".
		assertEquals("", track.getTextAt(3001));
		// Earlier times still find their cue after later lookups.
		assertEquals("one", track.getTextAt(1200));
	}
}
