/*
 * Plays a video from a location string into a SurfaceView, with an on-screen controller and
 * optional subtitles. The constructor wires the surface callback, click and key listeners,
 * MediaPlayer callbacks and the controller. playWithSubtitles resets the player, sets the source,
 * starts a subtitle task, stores the start offset and prepares asynchronously. The playing and
 * stopRequested flags and the progress poller are package fields shared with the completion and
 * error handlers, which reset the player and drop the timers through releaseSubtitles.
 */
package lorrevel.privcore.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import lorrevel.privcore.Alerts;
import lorrevel.privcore.PlaybackProgressPoller;
import lorrevel.privcore.model.SubtitleTrack;

public class VideoPlayer {

    private static final int DEFAULT_WIDTH = 288;
    private static final int DEFAULT_HEIGHT = 162;

    SurfaceView surfaceView;
    VideoControllerView controller;
    MediaPlayer mediaPlayer;
    MediaPlayerPlaybackControl playbackControl;
    private Context context;
    /**
     * Start offset of the current video in milliseconds, set by playWithSubtitles.
     */
    int startOffsetMs = 0;
    /**
     * playing is what isPlaying reports; stopRequested marks a stop() or an error, so the
     * completion handler skips the ended notice.
     */
    boolean playing = false;
    boolean stopRequested = false;

    static final String TAG = VideoPlayer.class.getSimpleName();

    PlaybackProgressPoller progressPoller = null;
    private SubtitleUpdater subtitleUpdater = null;
    private Handler subtitleHandler = null;
    private TextView subtitleView = null;
    private boolean subtitleBackground = true;
	private static final int MS_PER_SECOND = 1000;

	public VideoPlayer(Context context, SurfaceView surfaceView, ViewGroup overlayView) {
        this(context, surfaceView, overlayView, null);
    }

    /**
     * Order matters: setupPlayerListeners creates playbackControl, which attachController then
     * hands to the controller, so the other order would give the controller null.
     */
    public VideoPlayer(Context context, SurfaceView surfaceView, ViewGroup overlayView, TextView subtitleView) {
        this.context = context;
        this.surfaceView = surfaceView;
        this.subtitleView = subtitleView;
        controller = new VideoControllerView(context);
        mediaPlayer = new MediaPlayer();
        setupSurface();
        setupInputListeners();
        setupPlayerListeners();
        attachController(overlayView);
    }

    private void attachController(ViewGroup overlayView) {
        controller.setMediaPlayer(playbackControl);
        controller.setAnchorView(overlayView);
    }

    private void setupSurface() {
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(new SurfaceHolderCallback(this, holder));
    }

    private void setupInputListeners() {
        surfaceView.setFocusable(true);
        surfaceView.setFocusableInTouchMode(true);
        surfaceView.setOnClickListener(new VideoSurfaceClickListener(this));
        surfaceView.setOnKeyListener(new VideoKeyListener(this));
    }

    private void setupPlayerListeners() {
        playbackControl = new MediaPlayerPlaybackControl(mediaPlayer);
        mediaPlayer.setOnCompletionListener(new CompletionHandler(this));
        mediaPlayer.setOnErrorListener(new ErrorHandler(this));
        mediaPlayer.setOnPreparedListener(new PreparedHandler(this));
        mediaPlayer.setOnBufferingUpdateListener(new BufferingUpdateHandler(this));
    }

    final void notifyShown() {
        if (progressPoller!=null) progressPoller.start();
    }

    /**
     * Stops the subtitle task and removes its queued run, stops the poller, then drops all three
     * references. A later notifyShown or completion therefore finds no poller until
     * setPlaybackListener runs again.
     */
    final void releaseSubtitles() {
        if (subtitleUpdater != null) {
            subtitleUpdater.stop();
            if (subtitleHandler != null) subtitleHandler.removeCallbacks(subtitleUpdater);
        }
        if (progressPoller!=null) progressPoller.stop();
        subtitleUpdater = null;
        subtitleHandler = null;
        progressPoller = null;
    }

    /**
     * stopRequested is set first, so any later completion callback skips the ended notice;
     * releaseSubtitles also drops the poller.
     */
    public void stop() {
        stopRequested = true;
        releaseSubtitles();
        mediaPlayer.stop();
        mediaPlayer.reset();
        playing = false;
    }

    public void setIcon(Drawable icon) {
        controller.setIcon(icon);
    }

    public void setTitle(String title) {
        controller.setTitle(title);
    }

    public void play(String location, int startOffsetSeconds) {
        playWithSubtitles(location, startOffsetSeconds, null);
    }

    /**
     * playing becomes true before preparation, so isPlaying reports true while the video loads; a
     * source that setDataSource rejects shows an error, clears the flag and returns before
     * prepare. Subtitles run only when both a subtitle view and a track exist: the first update
     * comes after 1000 ms, then every 250 ms.
     */
    public void playWithSubtitles(String location, int startOffsetSeconds, SubtitleTrack subtitleTrack) {
        stopRequested = false;
        playing = true;
        // A previous video's subtitle updater stops before its player is reset.
        if (subtitleUpdater != null) subtitleUpdater.stop();
        mediaPlayer.reset();
        Log.d(TAG, "Play location " + location);
        try {
            mediaPlayer.setDataSource(location);
        } catch (Exception e) {
            Alerts.showError(context, "Error playing video", "Error trying to play video");
            playing = false;
            return;
        }
        if (subtitleView!=null) {
            if (subtitleTrack != null) {
                subtitleView.setText("");
                subtitleView.setVisibility(View.VISIBLE);
                subtitleHandler = new Handler();
                subtitleUpdater = new SubtitleUpdater(subtitleHandler, subtitleView, subtitleTrack, mediaPlayer);
                subtitleHandler.postDelayed(subtitleUpdater, 1000);
                if (subtitleBackground) {
                    subtitleView.setBackgroundColor(0xa6000000);
                } else {
                    subtitleView.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                // Without a track, the subtitle view is hidden and the old updater references are
                // dropped.
                subtitleView.setVisibility(View.INVISIBLE);
                subtitleUpdater = null;
                subtitleHandler = null;
            }
        }
        // Seconds to milliseconds: an offset of 90 s stores 90000.
        this.startOffsetMs = startOffsetSeconds*MS_PER_SECOND;
        // prepareAsync returns at once, and the player reports readiness through its prepared
        // listener.
        mediaPlayer.prepareAsync();
        surfaceView.requestFocus();
    }

    /**
     * Gives the poller the media player to read from. releaseSubtitles clears the poller, so it
     * has to be set again after each stop, error or completion.
     */
    public void setPlaybackListener(PlaybackProgressPoller listener) {
        listener.setPlayer(mediaPlayer);
        progressPoller = listener;
    }

    public void setSubtitleBackground(boolean val) {
        subtitleBackground = val;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setInfo(String info) {
        controller.setInfo(info);
    }

    public int[] getDefaultSize() {
        return new int[]{DEFAULT_WIDTH, DEFAULT_HEIGHT};
    }

    public void setExtraInfo(String informationText) {
        controller.setExtraInfo(informationText);
    }


    public ImageView getIconView() {
        return controller.getIconView();
    }

}
