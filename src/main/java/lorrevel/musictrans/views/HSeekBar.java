/*
 * A SeekBar that draws labelled tick marks under its track, can mirror itself horizontally, and
 * replaces the stock touch handling with its own. setTickLabels supplies parallel arrays of labels
 * and fractional positions. onDraw paints them and then lets SeekBar draw the track, which is
 * rotated when inverted. onTouchEvent maps the touch x straight to progress, throttles moves, and
 * turns a quick tap near a tick into an exact jump to that tick. The dragging flag is raised by
 * any handled touch and stays up until a caller invokes endDrag.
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

public class HSeekBar extends SeekBar {
    private static final long MIN_MOVE_INTERVAL_MS = 32;
    /**
     * Taps shorter than this many milliseconds from down to up are tried against the ticks before
     * the plain x mapping.
     */
    private static long CLICK_TIMEOUT_MS = 200;
    /**
     * Pixel radius around a tick within which a tap snaps to it.
     */
    private static float SNAP_DISTANCE = 30.0f;
    Paint tickPaint;
    private int tickWidth;
    private int labelGap;
    private Paint labelPaint;
    /**
     * Shared across gestures. A move arriving within MIN_MOVE_INTERVAL_MS of the last accepted one
     * is consumed without changing progress.
     */
    private long lastMoveTime = 0;

    private long downTime;
    private boolean inverted = false;

    int lineSpacing = 20;

    // labels and positions
    String[] labels = new String[0];
    float positions[] = new float[0];

    // set while the user changes the value by touch, cleared by endDrag()
    boolean dragging = false;

    public HSeekBar(Context context) {
        super(context);
        initPaints(context);
    }

    public HSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public HSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    /**
     * Returns the progress for the first tick within SNAP_DISTANCE of x, or -1 if none; x is
     * mirrored first when inverted. Positions are fractions of the full view width: with width
     * 1000, a tick at 0.5 and max 100, a tap at x 520 is 20 px away, so 50 is returned.
     */
    private int findSnapValue(float x) {
        if (inverted) {
            x = getWidth() - x;
        }
        for (int i = 0; i < positions.length; i++) {
            float pos = positions[i] * getWidth();
            if (Math.abs(x - pos) < SNAP_DISTANCE) {
                return (int) (positions[i] * getMax());
            }
        }
        return -1;
    }
    private void initPaints(Context context) {
        Resources r = context.getResources();
        tickWidth = (int) r.getDimension(R.dimen.VSeekBar_tick_width);
        labelGap = (int) r.getDimension(R.dimen.VSeekBar_label_gap);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(r.getColor(R.color.VSeekBar_tick_line));
        tickPaint.setStrokeWidth(tickWidth);


        labelPaint = new Paint();
        labelPaint.setColor(r.getColor(R.color.VSeekBar_label_color));
        labelPaint.setTextSize(r.getDimension(R.dimen.VSeekBar_textSize));
        labelPaint.setTextAlign(Paint.Align.LEFT);
    }

    public void endDrag() {
        dragging = false;
    }

    /**
     * positions is read with the same index as labels, so it needs at least as many entries as
     * labels.
     */
    public void setTickLabels(String[] labels, float[] positions) {
        this.labels = labels;
        this.positions = positions;
        invalidate();
    }

    public boolean isDragging() {
        return dragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int left = getPaddingLeft();
        for (int i = 0; i < labels.length; i++) {
            String label = labels[i];
            float pos = positions[i];
            int x = (int) (left + (w * pos));
            // The tick runs from the vertical middle of the content area down to h.
            canvas.drawLine(x, getPaddingTop() + (h / 2), x, h, tickPaint);
            labelPaint.setTextAlign(Paint.Align.LEFT);
            // A tick at exactly 1.0 gets right-aligned text. With the shift below, its right edge
            // lands at x - tickWidth, left of the tick, instead of running past the end.
            if (pos == 1.0f) {
                x = x - tickWidth * 2 - labelGap;
                labelPaint.setTextAlign(Paint.Align.RIGHT);
            }
            canvas.drawText(label, x + tickWidth + labelGap, h, labelPaint);
        }
        // Ticks are drawn before this, so only SeekBar's own track and thumb are mirrored.
        // Rotating about the origin and then translating by the full size flips them in both axes.
        if (inverted) {
            canvas.rotate(-180);
            canvas.translate(-getWidth(), -getHeight());
        }

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = false;
        if (!isEnabled()) return false;
        long nowTime = System.currentTimeMillis();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                handle = true;
                break;
            case MotionEvent.ACTION_UP: // a click without drag
                long tapTime = System.currentTimeMillis() - downTime;
                // If no tick is near, the tap falls through to the x mapping below like a drag.
                if (tapTime < CLICK_TIMEOUT_MS) {
                    // a click, find a tick within snap distance and set that directly
                    int snap = findSnapValue(event.getX());
                    if (snap >= 0) {
                        dragging = true;
                        setProgress(snap);
                        invalidate();
                        return true;
                    }
                }
                handle = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Throttled moves still report the event as consumed.
                if (nowTime - lastMoveTime < MIN_MOVE_INTERVAL_MS) return true;
                lastMoveTime = nowTime;
                handle = true;
                break;
        }
        if (handle) {
            dragging = true;
            // Progress is proportional to x over the full width: with max 100, width 400 and x 100
            // it is 25, or 75 when inverted. Other actions such as cancel skip this but are still
            // consumed.
            int thumb = (int) (getMax() * event.getX() / getWidth());
            if (inverted) {
                thumb = getMax() - thumb;
            }
            if (thumb != getProgress()) {
                setProgress(thumb);
                invalidate();
            }
        }
        return true;
    }

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }
}
