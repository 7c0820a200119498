/*
 * Vertical seek bar built on the stock SeekBar by exchanging width and height during measuring and
 * sizing, and by rotating the canvas before the stock drawing. Labeled ticks at fractional
 * heights, set through setLabels, are drawn beside the bar, and a quick tap near one snaps
 * progress to it. Other touches set progress from y, with moves throttled, and raise a changed
 * flag that callers read and reset with consumeChanged.
 */
package lorrevel.musictrans.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import lorrevel.musictrans.R;

public class VSeekBar extends SeekBar {
	
	/**
	 * Moves that arrive closer together than this are consumed without updating progress.
	 */
	private static final long DRAG_INTERVAL_MS = 8*4;
	private static long TAP_TIMEOUT_MS = 200;
	private static float SNAP_TOLERANCE = 30;
	
	Paint tickPaint;
	private Paint labelPaint;
	private int tickWidth;
	private int labelGap;
	int trackPadding = 20;
	
	String[] labels = new String[0];
	float[] positions = new float[0];
	boolean changed = false;
	private long downTime;
	private long lastMoveTime = 0;
	
	public VSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(context);
	}

	public VSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}

	public VSeekBar(Context context) {
		super(context);
		setup(context);
	}
	
	// returns the progress of the tick mark near y, or -1 if none is close enough
	private int findProgressAt(float y) {
		
		// With the bar rotated, the left and right paddings lie along its vertical axis.
		int height = this.getHeight() - getPaddingLeft() - getPaddingRight();
		int top = getPaddingLeft();
		for (int i=0; i<positions.length; i++) {
			// Tick fractions count up from the bottom, so 0 is the track bottom and 1 its top, and
			// the first tick within tolerance wins; e.g. 0.25 with max 1000 gives progress 250.
			float dy = Math.abs(y - (top + (height - (positions[i] * height))));
			if (dy < SNAP_TOLERANCE) {
				return (int) (positions[i] * this.getMax());
			}
		}
		return -1;
	}

	private void setup(Context context) {
		Resources res = context.getResources();
		tickWidth = (int) res.getDimension(R.dimen.tick_width);
		labelGap = (int) res.getDimension(R.dimen.tick_label_gap);
		tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		tickPaint.setColor(res.getColor(R.color.stem_tick));
		tickPaint.setStrokeWidth(tickWidth);
		
		labelPaint = new Paint();
		labelPaint.setColor(res.getColor(R.color.stem_label));
		labelPaint.setTextSize(res.getDimension(R.dimen.stem_text_size));
		labelPaint.setTextAlign(Paint.Align.LEFT);
	}
	
	public void refreshLayout() {
		// Feeds the current size back through onSizeChanged, which swaps it for the stock bar; it
		// is called after each progress change.
		onSizeChanged(this.getWidth(), this.getHeight(),0,0);
	}
	
	/**
	 * onDraw reads both arrays by the same index, so positions needs at least as many entries as
	 * labels.
	 */
	public void setLabels(final String[] labels, final float[] positions) {
		this.labels = labels;
		this.positions = positions;
		invalidate();
	}
	
	public boolean consumeChanged() {
		boolean result = changed;
		changed = false;
		return result;
	}

	public void clearChanged() {
		changed = false;
	}
	
	@Override
	protected void onDraw(final Canvas c) {
		int width = getMeasuredWidth();
		int left = 0;
		int height = this.getHeight() - getPaddingLeft() - getPaddingRight();
		int top = getPaddingLeft();
		for (int i=0; i<labels.length; i++) {
			final String label = labels[i];
			// Uses the same bottom-up mapping as findProgressAt, so the drawn ticks and the snap
			// targets line up.
			final int dy = (height - (int) (positions[i] * height));
			final int y = top + dy;
			c.drawLine(left, y, width/2, y, tickPaint);
			c.drawText(label, left, y-tickWidth-labelGap, labelPaint);
		}
		// the bar itself is drawn rotated to stand vertically
		c.rotate(-90);
		// After the -90 degree turn, shifting by the height brings the stock drawing back into the
		// view.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}
	
	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// Measures with the specs exchanged, then swaps the result so the stock horizontal bar
		// fits a tall view.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (!isEnabled()) return false;
		
		long time = System.currentTimeMillis();
		boolean process = false;
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downTime = System.currentTimeMillis();
			process = true;
			break;
		case MotionEvent.ACTION_UP:
			// A short press near a tick snaps to it and returns before the y-based update below.
			if (System.currentTimeMillis() - downTime < TAP_TIMEOUT_MS) {
				int snapProgress = findProgressAt(event.getY());   
				if (snapProgress >= 0) {
					changed = true;
					setProgress(snapProgress);
					refreshLayout();
					return true;
				}
			}
			process = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (time - lastMoveTime < DRAG_INTERVAL_MS) return true;
			lastMoveTime = time;
			process = true;
			break;
		}
		
		if (process) {
			changed = true;
			// Progress falls as y grows; e.g. max 100, height 400 and y 100 give 100 - 25 = 75.
			// setProgress and the relayout run only when the value changes.
			if (getMax() - (int) (getMax() * event.getY() / getHeight()) != getProgress()) {
				setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
				refreshLayout();
			}
		}
		return true;
	}

}
