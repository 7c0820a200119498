/*
 * Overlay of playback controls (play/pause, rewind, fast-forward, previous/next, a seek bar and
 * time labels) that attaches itself to an anchor view group and drives a PlaybackControl.
 * setAnchorView inflates and binds the controls, and setMediaPlayer gives them a player. show adds
 * the view to the anchor, starts the progress loop and schedules a fade-out through
 * ControllerMessageHandler, and hide removes it. Separate listener classes share state with it
 * through package fields such as playerControl, dragging, showing and handler.
 */
package lorrevel.privcore.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Formatter;
import java.util.Locale;

import lorrevel.core.FontUtils;
import lorrevel.privcore.R;

public class VideoControllerView extends FrameLayout {

    private static final String TAG = "VideoControllerView";
	/**
	 * Font names shared by every controller; applyFonts uses each one only when it has been set.
	 */
	private static String fontTitle = null;
	private static String fontInfo = null;
	private static String fontExtra = null;
	static final int MSG_FADE_OUT = 1;
    static final int MSG_SHOW_PROGRESS = 2;

    private static final int MS_PER_SECOND = 1000;
    private static final float PERCENT = 100.0f;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int SECONDS_PER_HOUR = 60 * 60;

    static final int TIMEOUT_MS = 4000;

    protected static final int REWIND_MS = 5000;
    protected static final int FAST_FORWARD_MS = 15000;
    /**
     * Seek bar scale: progress runs from 0 to 1000 over the whole duration, and the buffer
     * percentage is multiplied by 10 to match.
     */
    protected static final int PROGRESS_MAX = 1000;

    /**
     * The handler is built with the view, so its messages run on the thread that constructs the
     * controller.
     */
    Handler handler = new ControllerMessageHandler(this);

    private ViewGroup anchorView;
    private View root;
    private ProgressBar progressBar;
    private TextView durationText;
    TextView positionText;
    /**
     * dragging is true while the seek bar is being touched; showing is true while this view is
     * attached to the anchor.
     */
    boolean dragging;
    boolean showing;
    /**
     * Set only by the XML constructor; when it is true, bindViews leaves the visibility of the
     * seek and prev/next buttons as the layout has it.
     */
    private boolean simpleLayout;
    private boolean seekButtonsVisible;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    private ImageButton pauseButton;
    private ImageButton ffwdButton;
    private ImageButton rewButton;
    private ImageButton nextButton;
    private ImageButton prevButton;
    PlaybackControl playerControl;
    private Context context;

    /**
     * Becomes true once setPrevNextListeners runs; before that, bindViews hides prev/next in the
     * full layout.
     */
    private boolean hasListeners;


    private View.OnClickListener nextListener;
    private View.OnClickListener prevListener;


    public VideoControllerView(Context context) {
        this(context, true);

        Log.i(TAG, "VideoControllerView");
    }

    /**
     * Constructor used for XML inflation. root stays null until setAnchorView, so onFinishInflate
     * has nothing to bind at that point.
     */
    public VideoControllerView(Context context, AttributeSet attr) {
        super(context, attr);
        root = null;
        this.context = context;
        seekButtonsVisible = true;
        simpleLayout = true;
        Log.i(TAG, "VideoControllerView");
    }

    /**
     * simpleLayout stays false here, so bindViews applies seekButtonsVisible and hides prev/next
     * until listeners exist.
     */
    public VideoControllerView(Context context, boolean seekButtonsVisible) {
        super(context);
        this.context = context;
        this.seekButtonsVisible = seekButtonsVisible;

        Log.i(TAG, "VideoControllerView");
    }

    /**
     * Looks up each control in the inflated layout and wires its listener. The pause, ffwd, rew
     * and progress views must exist or a NullPointerException follows; next and prev may be
     * absent. It also makes a fresh time formatter and syncs the prev/next state.
     */
    private void bindViews(View v) {
        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        pauseButton.requestFocus();
        pauseButton.setOnClickListener(pauseListener);

        ffwdButton = (ImageButton) v.findViewById(R.id.ffwd);
        ffwdButton.setOnClickListener(ffwdListener);
        if (! simpleLayout) {
            ffwdButton.setVisibility(seekButtonsVisible? View.VISIBLE : View.GONE);
        }

        rewButton = (ImageButton) v.findViewById(R.id.rew);
        rewButton.setOnClickListener(rewListener);
        if (!simpleLayout) {
            rewButton.setVisibility(seekButtonsVisible? View.VISIBLE : View.GONE);
        }

        nextButton = (ImageButton) v.findViewById(R.id.next);
        if (nextButton!=null && !simpleLayout && !hasListeners) nextButton.setVisibility(View.GONE);

        prevButton= (ImageButton) v.findViewById(R.id.prev);
        if (prevButton !=null && !simpleLayout && !hasListeners) prevButton.setVisibility(View.GONE);

        progressBar = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
        // Only a SeekBar can be dragged; a plain ProgressBar just displays progress.
        if (progressBar instanceof SeekBar) {
            ((SeekBar) progressBar).setOnSeekBarChangeListener(seekListener);
        }
        progressBar.setMax(PROGRESS_MAX);

        durationText = (TextView) v.findViewById(R.id.time);
        positionText = (TextView) v.findViewById(R.id.time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        updatePrevNextButtons();
    }

    /**
     * These listeners are field initializers, so they already exist by the time bindViews runs
     * from setAnchorView.
     */
    private OnClickListener pauseListener = new PauseButtonListener(this);

	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
    private OnClickListener rewListener = new RewindClickListener(this);

	private OnClickListener ffwdListener = new FastForwardClickListener(this);

    /**
     * isKeyDown is true only for the first down event, so repeats and up events do nothing here.
     */
    private void handlePlayPauseKey(boolean down) {
        if (down) {
            doPauseResume();
            show(TIMEOUT_MS);
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
        }
    }

    /**
     * Play and pause keys act only when they would change the state, unlike the toggle key.
     */
    private void handlePlayKey(boolean down) {
        if (down && !playerControl.isPlaying()) {
            playerControl.start();
            updatePlayPauseButton();
            show(TIMEOUT_MS);
        }
    }

    private void handlePauseKey(boolean down) {
        if (down  && playerControl.isPlaying()) {
            playerControl.pause();
            updatePlayPauseButton();
            show(TIMEOUT_MS);
        }
    }

    /**
     * Back and Menu hide the controls without touching playback.
     */
    private void handleBackKey(boolean down) {
        if (down) {
            hide();
        }
    }

    /**
     * Splits milliseconds into h:mm:ss, or mm:ss under an hour, reusing one Formatter whose
     * builder is cleared first. For example, 3725000 ms is 3725 s, giving 1 hour, 2 minutes and 5
     * seconds, printed as 1:02:05, while 65000 ms prints 01:05.
     */
    String formatTime(int timeMs) {
        int totalSeconds = timeMs / MS_PER_SECOND;
        int seconds = totalSeconds % SECONDS_PER_MINUTE;
        int minutes = (totalSeconds / SECONDS_PER_MINUTE) % SECONDS_PER_MINUTE;
        int hours = totalSeconds / SECONDS_PER_HOUR;

        formatBuilder.setLength(0);
        return hours > 0 ?
                formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() :
                formatter.format("%02d:%02d", minutes, seconds).toString();
    }

	/**
	 * Disables the buttons the player cannot serve but never re-enables any; setEnabled does that
	 * before calling it.
	 */
	private void disableUnavailableButtons() {
		if (playerControl != null) {
			try {
                if (pauseButton != null && !playerControl.canPause()) {
					pauseButton.setEnabled(false);
				}
				if (rewButton != null && !playerControl.canSeekBackward()) {
					rewButton.setEnabled(false);
				}
				if (ffwdButton != null && !playerControl.canSeekForward()) {
					ffwdButton.setEnabled(false);
				}
			} catch (IncompatibleClassChangeError ex) {
				// The buttons stay enabled if the control lacks these methods.
			}
		}
	}

	/**
	 * Mirrors the player's position on the bar and labels, and returns the position in ms, or 0
	 * without a player or while dragging. At 90000 ms of 360000 ms it sets progress 250, and a 40%
	 * buffer sets secondary progress 400. A duration of 0 or less leaves the bar's progress
	 * unchanged, which avoids dividing by zero.
	 */
	final int updateProgress() {
		int position = 0;
		if (playerControl != null && !dragging) {
			position = playerControl.getCurrentPosition();
			int duration = playerControl.getDuration();
			if (progressBar != null) {
                Log.d(TAG, "Set progress " + PROGRESS_MAX + " * " + position + " / " + duration);
                if (duration > 0) {
					long pos = (long) PROGRESS_MAX * position / duration;
                    Log.d(TAG, "Set progress position " + pos);
					progressBar.setProgress( (int) pos);
				}
				int percent = playerControl.getBufferPercentage();
                Log.d(TAG, "Buffer percentage " + percent);
                progressBar.setSecondaryProgress(percent * 10);
			}
			if (durationText != null) durationText.setText(formatTime(duration));
			if (positionText != null) positionText.setText(formatTime(position));
		}
		return position;
	}

	/**
	 * Toggles according to the player's current state, then refreshes the icon.
	 */
	final void doPauseResume() {
		if (playerControl != null) {
			if (playerControl.isPlaying()) {
				playerControl.pause();
			} else {
				playerControl.start();
			}
			updatePlayPauseButton();
		}
	}

	/**
	 * A button without a listener is disabled rather than hidden.
	 */
	private void updatePrevNextButtons()  {
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            nextButton.setEnabled(nextListener != null);
        }
        if (prevButton != null) {
            prevButton.setOnClickListener(prevListener);
            prevButton.setEnabled(prevListener != null);
        }
	}

	public static void setFontExtra(String fontExtra) {
		VideoControllerView.fontExtra = fontExtra;
	}

	public static void setFontInfo(String fontInfo) {
		VideoControllerView.fontInfo = fontInfo;
	}

	public static void setFontTitle(String fontTitle) {
		VideoControllerView.fontTitle = fontTitle;
	}

	/**
	 * Inflates with no parent so that setAnchorView can add the result itself. root becomes
	 * non-null here, which updatePlayPauseButton and setPrevNextListeners check.
	 */
	protected View createControllerView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.media_controller, null);
		bindViews(root);
		return root;
	}

    /**
     * Attaches the view to the bottom of the anchor on the first call, then on every call
     * refreshes the icon, starts the progress loop and resets the fade-out. With timeout 0, no new
     * fade-out is scheduled and any pending one stays. Without an anchor nothing is attached, but
     * the messages are still sent.
     */
    public void show(int timeout) {
        if (!showing  && anchorView!=null) {
            updateProgress();
            if (pauseButton != null) {
                pauseButton.requestFocus();
            }
            disableUnavailableButtons();

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM
            );
            anchorView.addView(this, lp);
            showing = true;
        }
        updatePlayPauseButton();
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);

        Message msg = handler.obtainMessage(MSG_FADE_OUT);
        if (timeout != 0) {
            // Removing the pending fade-out first means each interaction restarts the full
            // countdown.
            handler.removeMessages(MSG_FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Stores the listeners and, once the layout exists, enables and shows their buttons. If it is
     * called before setAnchorView, hasListeners stops bindViews from hiding them later.
     */
    public void setPrevNextListeners(OnClickListener next, OnClickListener prev) {
        nextListener = next;
        prevListener = prev;
        hasListeners = true;
        if (root != null) {
            updatePrevNextButtons();
            if (nextButton != null && !simpleLayout) {
                nextButton.setVisibility(View.VISIBLE);
            }
            if (prevButton != null && !simpleLayout) {
                prevButton.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * The views are found under this controller, so fonts apply only after setAnchorView has added
	 * the layout.
	 */
	protected void applyFonts() {
		if (fontTitle!=null) FontUtils.setFont(findViewById(R.id.media_title), fontTitle);
		if (fontInfo!=null) FontUtils.setFont(findViewById(R.id.media_info), fontInfo);
		if (fontExtra!=null) FontUtils.setFont(findViewById(R.id.media_extra_info), fontExtra);
	}

	public void onVisibilityChanged(int visibility) {
	}

    public void showDefault() {
		show(TIMEOUT_MS);
	}

	public boolean isShowing() {
		return showing;
	}

	/**
	 * Consumes every key while no player is set. Toggle, play, pause and back keys are handled
	 * here and consumed. Volume keys go to the default dispatch without restarting the timer, and
	 * any other key shows the controls before dispatching normally.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (playerControl == null)  return true;
        int keyCode = event.getKeyCode();
        final boolean isPlayPauseKey = keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE;
        boolean isPlayKey = keyCode == KeyEvent.KEYCODE_MEDIA_PLAY;
        boolean isPauseKey = keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_STOP;
        boolean isVolumeKey = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
        boolean isBackKey = keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU;
        // Holding a key down therefore does not toggle playback repeatedly.
        boolean isKeyDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

		boolean result = true;
		if (isPlayPauseKey) {
			handlePlayPauseKey(isKeyDown);
		} else if (isPlayKey) {
			handlePlayKey(isKeyDown);
		} else if (isPauseKey) {
			handlePauseKey(isKeyDown);
		} else if (isVolumeKey) {
			result = super.dispatchKeyEvent(event);
		} else if (isBackKey) {
			handleBackKey(isKeyDown);
		} else {
			show(TIMEOUT_MS);
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	/**
	 * Removing the view also stops the progress loop. A failed removal is logged, and showing is
	 * cleared anyway.
	 */
	public void hide() {
		if (anchorView != null) {
            try {
                anchorView.removeView(this);
                handler.removeMessages(MSG_SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            showing = false;
        }
    }

	/**
	 * Needs an inflated layout and a player; without them the icon stays as it is.
	 */
	public void updatePlayPauseButton() {
		if (root==null || pauseButton==null || playerControl==null) return;
		if (playerControl.isPlaying()) {
			pauseButton.setImageResource(R.drawable.ic_media_pause);
		} else {
			pauseButton.setImageResource(R.drawable.ic_media_play);
		}
	}

	public ImageView getIconView() {
		return (ImageView) findViewById(R.id.media_thumbnail);
	}

	@Override
	public void onFinishInflate() {
		if (root != null) {
			bindViews(root);
		}
	}

	/**
	 * Any touch on the controls restarts the hide timer and is consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		show(TIMEOUT_MS);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(TIMEOUT_MS);
		return false;
	}

	/**
	 * Replaces any earlier contents with a freshly inflated layout that fills this view; the
	 * anchor itself is joined only in show. Call this first, because show attaches nothing without
	 * an anchor.
	 */
	public void setAnchorView(ViewGroup view) {
		anchorView = view;
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		removeAllViews();
		addView(createControllerView(), frameParams);

	}

	/**
	 * Enabling leaves prev/next disabled when they have no listener, and disableUnavailableButtons
	 * then turns off any button the player cannot serve.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (pauseButton != null) {
			pauseButton.setEnabled(enabled);
		}
		if (ffwdButton != null) {
			ffwdButton.setEnabled(enabled);
		}
		if (rewButton != null) {
			rewButton.setEnabled(enabled);
		}
		if (nextButton != null) {
			nextButton.setEnabled(enabled && nextListener != null);
		}
		if (prevButton != null) {
			prevButton.setEnabled(enabled && prevListener != null);
		}
		if (progressBar != null) {
			progressBar.setEnabled(enabled);
		}
		disableUnavailableButtons();
		super.setEnabled(enabled);
	}

	/**
	 * These setters find their views under this controller and so need setAnchorView first;
	 * otherwise findViewById returns null and setText throws.
	 */
	public void setExtraInfo(String info) {
		TextView txt = (TextView) findViewById(R.id.media_extra_info);
		txt.setText(info);
	}

	public void setIcon(Drawable drawable) {
		ImageView view = (ImageView) findViewById(R.id.media_thumbnail);
		view.setImageDrawable(drawable);
	}

	public void setInfo(String info) {
		TextView txt = (TextView) findViewById(R.id.media_info);
		txt.setText(info);
	}
	
	public void setMediaPlayer(PlaybackControl player) {
		playerControl = player;
		updatePlayPauseButton();
	}

	public void setTitle(String title) {
		TextView txt = (TextView) findViewById(R.id.media_title);
		txt.setText(title);
		applyFonts();
	}

}
