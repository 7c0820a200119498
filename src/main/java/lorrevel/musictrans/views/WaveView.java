/*
 * Scrollable, zoomable waveform view drawn from precomputed peak data. Peaks are fetched per zoom
 * level in chunks one view-width long, cached by chunk index, and copied for the visible span into
 * a buffer by a background FillWindowTask, which then invalidates the view. onDraw smooths that
 * buffer into per-column heights and re-renders a cached bitmap only after zoom, offset or loop
 * changes, then draws the playback cursor on top. Player positions are halved on the way in and
 * doubled on the way out, and the offset counts pixel columns at the current zoom. setSource must
 * run once the view has its width, because it sizes the buffer from it.
 */
package lorrevel.musictrans.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import lorrevel.musictrans.PlayerControls;
import lorrevel.musictrans.R;
import lorrevel.musictrans.audio.PeakWriter;
import lorrevel.musictrans.audio.WaveData;
import lorrevel.privcore.NetUtils;

public class WaveView extends View {
	
	static final String TAG = WaveView.class.getSimpleName();

	private PlayerControls player;

	private WaveData waveData;
	private float lastX;
	private int pointerId = MotionEvent.INVALID_POINTER_ID;
	/**
	 * Cursor column at the last update, or -1 before any; setCursorPosition compares new columns
	 * against it and CursorUpdater scrolls by it.
	 */
	int lastCursor = -1;
	private LoopSelectorView loopSelectorView = null;

	private ZoomIndicatorView zoomIndicator = null;
	LoopListener loopListener = null;

	private byte[] windowBuffer = null;
	/**
	 * Peak chunks keyed by chunk index at the current zoom; they are cleared whenever zoom or
	 * source changes, because the indices then refer to other data.
	 */
	private SparseArray windowCache = new SparseArray();
	
	/**
	 * Scroll position in pixel columns at the current zoom, kept within 0 to getMaxOffset by
	 * scrollTo and setZoom.
	 */
	int offset = 0;
	int zoomLevel = 0;
	int windowWidth = 0;
	/**
	 * Cursor position, already halved from the player's value.
	 */
	int cursorSample = 0;
	private int clickPosition = 0;
	private int downX = 0;
	private boolean dragging = false;
	Rect clipRect = new Rect();
	Bitmap waveBitmap = null;
	/**
	 * Accumulated pinch factor, which ZoomGestureListener keeps between 1 and 30.
	 */
	float pinchScale = 1;
	private int loopStart = NO_POSITION;
	private int loopEnd = NO_POSITION;
	
	private int[] samples = null;
	/**
	 * Ring of the last four values for the moving average in prepareWavePixels.
	 */
	int[] smoothBuffer = new int[4];
	/**
	 * Zoom and offset that samples was last built for; -1 forces the first build, and needsRebuild
	 * forces a rebuild after loop changes.
	 */
	private int cachedZoom = -1;
	private int cachedOffset = -1;
	private boolean needsRebuild = false;
	Paint wavePaint;
	Paint centerPaint;
	Paint backgroundPaint;
	Paint loopPaint;
	Paint markerPaint;
	Paint labelPaint;
	Paint cursorPaint;

	private ScaleGestureDetector gestureDetector;
	private float labelLeftPad;
	private float labelTopPad;
	private boolean forceRedraw = false;
	private static final int NO_POSITION = -1;
	private static final long CLICK_DURATION_MS = 250;
	private static final long TAP_SLOP_PX = 10;
	
	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		
		wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wavePaint.setColor(res.getColor(R.color.wave));

		centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		centerPaint.setColor(res.getColor(R.color.wave_center_line));
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(res.getColor(R.color.wave_background));
		
		loopPaint = new Paint();
		loopPaint.setColor(res.getColor(R.color.wave_loop));
		
		markerPaint = new Paint();
		markerPaint.setColor(res.getColor(R.color.wave_markers));
		
		labelPaint = new Paint();
		labelPaint.setColor(res.getColor(R.color.wave_labels));
		labelPaint.setTextSize(res.getDimension(R.dimen.wave_texts_size));
		
		cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		cursorPaint.setColor(res.getColor(R.color.wave_cursor));
		cursorPaint.setStrokeWidth(res.getDimension(R.dimen.wave_cursor_width));
		
		gestureDetector = new ScaleGestureDetector(context, new ZoomGestureListener(this));
		
		labelLeftPad = res.getDimension(R.dimen.wave_label_padding);
		labelTopPad = res.getDimension(R.dimen.wave_label_top_padding);
	}

	// time of a pixel, in tenths of a second
	private float pixelToTime(int offset, float pixelDuration, int pixel) {
		// Columns times samples per column give samples, doubled and divided by rate times
		// channels to get seconds, then times 10 for tenths; e.g. offset 100, pixel 0, 512 per
		// column and 44100 Hz stereo give 100*512*2/88200*10 ≈ 11.6.
		return (pixel + offset) * pixelDuration * 2.0f / (player.getSampleRate() * player.getChannels()) * 10.0f;
	}

	private Bitmap renderWave(int width, int height, int yOffset, int imageHeight, float scaleY) {
		
		int halfHeight = imageHeight / 2;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawRect(0,  0, width, height, backgroundPaint);

		final int loopStartX = toPixel(loopStart);
		final int loopEndX = toPixel(loopEnd);
		
		final boolean selected = loopStart >= 0 && loopEnd >= 0;
		Log.d("LOOP", "start: "+loopStart+", end:"+loopEnd+", sampleStart:"+loopStartX+", sampleEnd:"+loopEndX);

		// Alpha is stripped so that each column can get its own alpha from its height.
		final int waveColor = wavePaint.getColor() & 0x00ffffff;
		final int selectionColor = loopPaint.getColor() & 0x00ffffff;
		
		int localOffset = offset; 
		// Number of samples covered by one pixel column at this zoom.
		float pixelDuration = waveData.zoomFactor(zoomLevel, windowWidth) * PeakWriter.SAMPLES_PER_PEAK;
		
		// one time marker every tenth of the visible time span
		float timeEnd = pixelToTime(localOffset, pixelDuration, width);
		float timeStart = pixelToTime(localOffset, pixelDuration, 0);
		float timeSizeTenth = (timeEnd - timeStart) / 10;
		
		// The first tick is the first multiple of the step above the time just left of the view,
		// so ticks stay on round values while scrolling; e.g. 11.5 with step 2 gives 12.
		float firstTick = (int) (pixelToTime(localOffset, pixelDuration, -1) / timeSizeTenth) * timeSizeTenth + timeSizeTenth;

		for (int x = 0; x < width && windowBuffer!=null; x++) {
			
			float sample = samples[x];
			boolean selectionLine = selected && x >= loopStartX && x <= loopEndX;
			// Alpha grows with column height from 96 at zero; e.g. height 100 gives alpha 221.
			int color = (selectionLine ? selectionColor : waveColor) | (((int) ((sample * 1.25 + 96))) << 24);
			Paint paint = selectionLine ? loopPaint : wavePaint;
			paint.setColor(color);
			// scaleY maps a height of 130 to half the image height on each side of the center
			// line.
			float cap = sample * scaleY;
			canvas.drawLine(x, yOffset + halfHeight - cap, x, yOffset + halfHeight + cap, paint);

			float nowFloat = pixelToTime(localOffset, pixelDuration, x);
			int now = (int) nowFloat;
			// Each time a column passes the next tick, a marker line and a time label are drawn
			// and the tick advances by one step.
			if (nowFloat >= firstTick) {
				canvas.drawLine(x, 0, x, height, markerPaint);
				canvas.drawText(formatTime(now, timeSizeTenth), x + labelLeftPad, labelPaint.getTextSize() + labelTopPad, labelPaint);
				firstTick += timeSizeTenth;
			}
		}
		canvas.drawLine(0, yOffset + halfHeight, width, yOffset + halfHeight, centerPaint);
		return bitmap;
	}

	/**
	 * Splits tenths of a second into minutes, seconds and tenths, e.g. 754 gives 1, 15 and 4, and
	 * shows the tenths only when ticks are less than 10 tenths apart.
	 */
	private String formatTime(int tenth, float timeSizeTenth) {
		
		int tenths = tenth % 10;
		int sec = tenth / 10;
		int seconds = sec % 60;
		int minutes = sec / 60;
		return NetUtils.padLeft(""+minutes, 2) + ":" + NetUtils.padLeft(""+seconds, 2) + 
				(timeSizeTenth < 10 ? "." + tenths : "");
	}
	
	/**
	 * Loads on first use the peaks of chunk windowIndex, covering one view width from column
	 * windowIndex*width, and caches them.
	 */
	private WaveWindow getWindow(int windowIndex) {
		WaveWindow window = (WaveWindow) windowCache.get(windowIndex);
		if (window == null) {
			int width = getWindowWidth();
			window = new WaveWindow(this);
			window.data = waveData.getPeaks(zoomLevel, width * windowIndex, width);
			windowCache.put(windowIndex, window);
		}
		return window;
	}
	/**
	 * Rebuilds the per-column heights only when zoom, offset or needsRebuild changed since the
	 * last build, and returns whether it did; onDraw re-renders the bitmap only in that case.
	 */
	private boolean prepareWavePixels(int width) {
		
		if (samples == null || samples.length != width) {
			samples = new int[width];
		}
		if (zoomLevel == cachedZoom && cachedOffset == offset && !needsRebuild) { 
			return false;
		}
		needsRebuild = false;
		cachedZoom = zoomLevel;
		cachedOffset = offset;
		
		Log.d(TAG, "prepareWavePixels");
		int smoothPointer = 0;
		
		for (int i=0; i<smoothBuffer.length; i++) {
			smoothBuffer[i] = 0;
		}
		for (int i=0; i<width && windowBuffer!=null; i++) {
			
			int pixel = 0;       
			// Columns past the end of the buffer read as 0.
			if (i < windowBuffer.length) {
				pixel = windowBuffer[i];
			}
			// Negative bytes are raised by 128, e.g. -100 becomes 28.
			if (pixel < 0) pixel += 128;
		
			// moving average over the last four values
			smoothBuffer[smoothPointer] = pixel;
            // The average covers this value and the three before it in the ring; the zeroed ring
            // pulls the first columns down, e.g. a first value of 40 yields 10.
            int sum = pixel;
		
            for (int j = 1; j < 4; j++) {
                int pos = smoothPointer - j;
                if (pos < 0) {
                    pos += smoothBuffer.length;
                }
                sum += smoothBuffer[pos];
            }
            pixel = sum / 4;
			
			samples[i] = pixel;
			smoothPointer++;
			if (smoothPointer >= smoothBuffer.length) {
				smoothPointer = 0;
			}
		}
		return true;
	}

	/**
	 * Converts a halved sample position into a column relative to the visible start; results below
	 * 0 or at the width and beyond are off screen. E.g. 51200 at 512 per column with offset 90
	 * gives 10.
	 */
	private int toPixel(int position) {
		float pixelDuration = waveData.zoomFactor(zoomLevel, windowWidth) * PeakWriter.SAMPLES_PER_PEAK;
		return (int) (position / pixelDuration) - offset;
	}
	private int getCursorPosition() {
		return toPixel(cursorSample);
	}

	
	private int getWindowWidth() {
		return this.getWidth() - getPaddingLeft() - getPaddingRight();
	}

	/**
	 * Copies the visible span into windowBuffer from the chunk that holds offset and, when the
	 * span crosses a boundary, from the next chunk; e.g. width 400 and offset 650 take 150 values
	 * from chunk 1 starting at 250, then 250 values from chunk 2.
	 */
	final void fillWindow() {
		int windowWidth = getWindowWidth();
		int wLeft = offset / windowWidth;
		int wRight = (offset + windowWidth - 1) / windowWidth;
		WaveWindow leftWindow = getWindow(wLeft);
		
		int pos = offset % windowWidth;
		int leftCount = windowWidth - pos;
		System.arraycopy(leftWindow.data, pos, windowBuffer, 0, leftCount);
		if (wLeft != wRight) {
			WaveWindow rightWindow = getWindow(wRight);
			System.arraycopy(rightWindow.data, 0, windowBuffer, leftCount, windowWidth - leftCount);
		}
	}

	/**
	 * Passes the visible span and the cursor, as fractions computed by WaveData, to the zoom
	 * indicator if one is set.
	 */
	final void updateOverlay() {
		float frameStart = waveData.getProgress(zoomLevel, offset, windowWidth);
		float frameEnd = waveData.getProgress(zoomLevel, offset + windowWidth, windowWidth);
		float cursor = waveData.toFraction(cursorSample);
        if (zoomIndicator != null) {
            zoomIndicator.setViewport(frameStart, frameEnd, cursor);
        }
	}

	/**
	 * Each call starts a new background fill into the shared windowBuffer.
	 */
	public void refreshWindow() {
		new FillWindowTask(this, System.currentTimeMillis(), offset).execute();
	}
	
	public void setSource(PlayerControls player, WaveData waveData) {
		this.player = player;
		this.waveData = waveData;
		this.offset = 0;
		// Set to -1 so the next onDraw rebuilds the columns even though the offset is 0 again.
		this.cachedOffset = -1; 
		windowCache.clear();
		windowWidth = this.getWindowWidth();
		windowBuffer = new byte[windowWidth];
	}

	/**
	 * Returns false for the current level. Otherwise it drops cached chunks from the old level,
	 * clamps the offset to the new maximum and rescales the loop selector, so loopSelectorView
	 * must already be set. Callers follow with refreshWindow.
	 */
	public boolean setZoom(final int zoomLevel) {
		
		if (zoomLevel == this.zoomLevel) return false;
		this.zoomLevel = zoomLevel;
		windowCache.clear();
		int maxOffset = getMaxOffset();
		if (offset > maxOffset) {
			offset = maxOffset;
			loopSelectorView.setOffset(offset);
		}
		loopSelectorView.setScale(waveData.zoomFactor(this.zoomLevel, windowWidth));
		updateOverlay();
		return true;
	}

	public void zoomIn() {
		if (!this.canZoomIn()) return;
		setZoom(zoomLevel-1);
		refreshWindow();
	}

	public boolean scrollTo(int offset) {
		
		if (offset < 0) offset = 0;
		int maxOffset = this.getMaxOffset();
		if (offset > maxOffset) offset = maxOffset;
		
		if (this.offset == offset) return false;
		this.offset = offset;
		loopSelectorView.setOffset(offset);
		updateOverlay();
		return true;
	}

	public void zoomOut() {
		if (!this.canZoomOut()) return;
		setZoom(zoomLevel+1);
		refreshWindow();
	}
	
	/**
	 * Does nothing while the user drags. Once the cursor column passes 90% of the width, it
	 * scrolls so the cursor lands at 20%; a cursor left of the view is scrolled back to column 0.
	 * E.g. width 400 with the cursor at 370 moves the offset by 290.
	 */
	public void autoScroll(int position) {
		if (dragging) return;
		if (position > 0.9 * windowWidth) {
			if (this.scrollTo((int) (offset + position - 0.2 * windowWidth))) {
				refreshWindow();
			}
		} else if (position < 0) {
			if (scrollTo(offset + position)) refreshWindow();
		}
	}

	public boolean canZoomIn() {
		return zoomLevel > 0;
	}
	/**
	 * Zoom levels run from 0, the closest view, to 10.
	 */
	public boolean canZoomOut() {
		return zoomLevel < 10;
	}

	/**
	 * Clearing both ends and setting needsRebuild makes the next draw repaint the wave without the
	 * loop tint.
	 */
	public void resetLoop() {
		loopStart = NO_POSITION;
		loopEnd = NO_POSITION;
		needsRebuild  = true;
		loopSelectorView.clearSelection();
		refreshWindow();
	}

	public int getClickPosition() {
		return clickPosition;		
	}

	public int getMaxOffset() {
		return waveData == null ? 0 : waveData.getMaxOffset(zoomLevel, windowWidth);
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (waveData == null) return;
		
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Reserves a strip at the top for the time labels; the wave image sits below it.
		int textHeight = (int) (labelPaint.getTextSize() + labelTopPad * 2);
		int imageHeight = height - textHeight;
		// Heights up to 130 fill half of the image on each side of the center line.
		float scaleY = imageHeight / 260.0f;
		
		// forceRedraw triggers one re-render even when the columns are unchanged.
		if (prepareWavePixels(width) || forceRedraw) {
			forceRedraw = false;
			if (waveBitmap != null) {
				waveBitmap.recycle();
			}
			waveBitmap = renderWave(width, height, textHeight, imageHeight, scaleY);
		}
		canvas.drawBitmap(waveBitmap, getPaddingLeft(), getPaddingTop(), null);

		// The cursor is drawn over the cached bitmap only while it is inside the view, so moving
		// it needs no re-render.
		int position = getCursorPosition();
		if (position >= 0 && position < width) {
			canvas.drawLine(position, getPaddingTop(), position, getPaddingTop() + height, cursorPaint);
		}
	}


	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// The scale detector sees every event; moves do not scroll while a pinch is in progress.
		gestureDetector.onTouchEvent(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			pointerId = event.getPointerId(0);
			dragging = true;
			downX = (int) lastX;
			break;

		case MotionEvent.ACTION_MOVE:
			
			// Follows the pointer that started the drag; dragging right lowers the offset, e.g. dx
			// 30 at offset 500 scrolls to 470.
			float x = event.getX(event.findPointerIndex(pointerId));
			if (!gestureDetector.isInProgress()) {
				float dx = x - lastX;
				int oldOffset = offset;
				scrollTo(offset - (int) dx);
				if (offset != oldOffset) refreshWindow();
			}
			lastX = x;
			break;
			
		case MotionEvent.ACTION_UP:
			dragging = false;
			pointerId = MotionEvent.INVALID_POINTER_ID;
			long duration = event.getEventTime() - event.getDownTime();
			// A tap is shorter than 250 ms and ends within 10 px of the press.
			if (duration < CLICK_DURATION_MS && Math.abs(event.getX() - downX) < TAP_SLOP_PX) {
				performClick();
			}
			break;
			
		case MotionEvent.ACTION_POINTER_UP:
			int upIndex = event.getActionIndex();
            // When the tracked finger lifts, tracking moves to another finger and lastX is reset
            // so that the next move does not jump.
            if (event.getPointerId(upIndex) == pointerId) {
                final int newIndex = upIndex == 0 ? 1 : 0;
                lastX = event.getX(newIndex);
                pointerId = event.getPointerId(newIndex);
            }
            break;
		}

	    return true;
	}	

	
	@Override
	public boolean performClick() {
		// Converts the last touch x into a player position: column offset + x times samples per
		// column, doubled to undo the halving; e.g. offset 100, x 20 and 512 per column give
		// 2*120*512 = 122880.
		clickPosition = (int) (2 * (waveData.zoomFactor(zoomLevel, windowWidth) * (offset + lastX)) * PeakWriter.SAMPLES_PER_PEAK);
		return super.performClick();
	}	

	/**
	 * Redraws only the strip between the old and new cursor columns and posts a CursorUpdater;
	 * nothing happens while the column stays the same. postInvalidate lets this run off the UI
	 * thread.
	 */
	public void setCursorPosition(int position) {
		this.cursorSample = position / 2;
		
		int pos = getCursorPosition();
		if (pos != lastCursor) {
			int start = Math.min(pos,  lastCursor);
			// The +1 widens the exclusive right edge so that it covers the larger column.
			int end = 1 + Math.max(pos, lastCursor);
			lastCursor = pos;

			int height = getHeight() - getPaddingTop() - getPaddingBottom();

			this.postInvalidate(start, 0, end, height);
			post(new CursorUpdater(this));
		}
	}

	public void setForceRedraw(boolean forceRedraw) {
		this.forceRedraw = forceRedraw;
		
	}

	public void setLoopEnd(int position) {
		loopEnd  = position / 2;
		needsRebuild = true;
		loopSelectorView.setSelectionEnd(loopEnd);
		refreshWindow();
	}

	public void setLoopSelectionListener(LoopListener loopListener) {
		this.loopListener = loopListener;
	}

	/**
	 * The forwarder doubles the selector's positions before they reach loopListener.
	 */
	public void setLoopSelectorView(LoopSelectorView loopSelectorView) {
		this.loopSelectorView = loopSelectorView;
		loopSelectorView.setListener(new LoopForwarder(this));
	}

	/**
	 * Stores the halved position, forwards it to the loop selector and schedules a repaint with
	 * the new tint; setLoopSelectorView must have been called first.
	 */
	public void setLoopStart(int position) {
		loopStart  = position / 2;
		needsRebuild = true;
		loopSelectorView.setSelectionStart(loopStart);
		refreshWindow();
	}

	public void setZoomIndicatorView(ZoomIndicatorView zoomIndicator) {
		this.zoomIndicator = zoomIndicator;
	}

}
