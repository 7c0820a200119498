/*
 * Shows a playback time as minutes, seconds and tenths, centred on a translucent dark box, with
 * text as tall as the content area. setTime reformats the time and redraws only when the visible
 * text changes.
 */
package lorrevel.musictrans.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lorrevel.privcore.NetUtils;

public class TimeView extends View {
    Paint backgroundPaint;
    Paint textPaint;
    private String timeText;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(0xA0000000);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xC0FFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);

        timeText = formatTime(0);
    }

    /**
     * Minutes wrap at 60, so hours are dropped: 83456 ms gives 1 minute, 23 seconds and 4 tenths.
     * Minutes and seconds pass through NetUtils.padLeft to width 2.
     */
    private String formatTime(int time) {
        int ms = time % 1000;
        time = time / 1000;
        int sec = time % 60;
        int min = (time/60)%60;

        String tenths = String.valueOf(ms / 100);
        String seconds = NetUtils.padLeft(String.valueOf(sec), 2);
        String minAndSeconds = NetUtils.padLeft(String.valueOf(min), 2) + ":" + seconds;

        return minAndSeconds + "." + tenths;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int top = getPaddingTop();
        int left = getPaddingLeft();

        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);

        canvas.drawText(timeText, left + w/2, top + h - getPaddingBottom(), textPaint);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int strHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // The text size follows the content height and is recomputed whenever the view is resized.
        textPaint.setTextSize(strHeight);
    }

    public void setTime(int timeMs) {
        String newText = formatTime(timeMs);
        // Skipping equal text avoids redraws within a tenth. postInvalidate lets this be called
        // off the UI thread.
        if (!newText.equals(timeText)) {
            timeText = newText;
            postInvalidate();
        }
    }
}
