/*
 * A transparent overlay that draws a loop's start and end as vertical lines with drag handles and
 * lets the user move them. Positions are kept in peak units. setSelectionStart and setSelectionEnd
 * take sample counts and divide by PeakWriter.SAMPLES_PER_PEAK, and the listener is told the
 * result multiplied back, so values return rounded down to a whole peak. setOffset and setScale
 * define the mapping between peaks and pixels that toPixel and pixelToPeak share.
 */
package lorrevel.musictrans.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import lorrevel.musictrans.R;
import lorrevel.musictrans.audio.PeakWriter;

public class LoopSelectorView extends View {

    /**
     * Marks an unset start or end. Drawing skips it because it maps to a negative pixel.
     */
    private static final int NO_SELECTION = -1;

    Paint bgPaint;
    Paint selectionPaint;
    Paint handlePaint;

    /**
     * Which handle the current gesture holds; set on down and reset on up.
     */
    private SelectionPart dragHandle;

    private int handleWidth = 0;
    private int handleHeight = 0;

    private int selectionStart = NO_SELECTION;
    private int selectionEnd = NO_SELECTION;

    private int offset = 0;
    private float scale = 1.0f;
    private LoopListener listener = null;

    public LoopSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();

        handleWidth = (int) r.getDimension(R.dimen.LoopSelectorView_handle_width);
        handleHeight = (int) r.getDimension(R.dimen.LoopSelectorView_handle_height);

        dragHandle = SelectionPart.NONE;

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.TRANSPARENT);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setAntiAlias(true);
        selectionPaint.setColor(r.getColor(R.color.LoopSelectorView_selection_color));
        selectionPaint.setStrokeWidth(r.getDimension(R.dimen.LoopSelectorView_selection_line_width));

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setAntiAlias(true);
        handlePaint.setColor(r.getColor(R.color.LoopSelectorView_handle_color));
        handlePaint.setStrokeWidth(r.getDimension(R.dimen.LoopSelectorView_selection_line_width));
    }

    private int toPixel(SelectionPart part) {
        int p = part == SelectionPart.START ? selectionStart : selectionEnd;
        // Pixel x for a stored peak index, the inverse of pixelToPeak: with scale 2 and offset 10,
        // peak 100 maps to 40 and pixel 40 maps back to 100.
        return p == NO_SELECTION ? NO_SELECTION : (int) (p / scale - offset);
    }

    private int pixelToPeak(SelectionPart part, float posX) {
        // Scale is peaks per pixel and offset is in pixels. Results left of zero are clamped to
        // peak 0.
        int p = (int) ((offset + posX) * scale);
        if (p < 0) p = 0;
        return p;
    }

    // handle is split 4/5 to 1/5 around the selection line
    private Rect getHandleRect(SelectionPart sel, int x, int h) {
        int left, right, top;
        boolean isStart = (sel == SelectionPart.START);
        // With handleWidth 50 and x 100, the start handle spans 60 to 110 at the top and the end
        // handle spans 90 to 140 at the bottom.
        left = (int) (x - (isStart ? 0.8 : 0.2) * handleWidth);
        right = (int) (handleWidth * (isStart ? 0.2 : 0.8) + x);
        top = isStart ? 0 : h - handleHeight;
        return new Rect(left, top, right, top + handleHeight);
    }

    /**
     * Start is tested first, so where both handles overlap the start handle wins. A handle that
     * is not set is not hit.
     */
    private SelectionPart hitTestHandle(int x, int y) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        SelectionPart target = SelectionPart.START;
        Rect handle = getHandleRect(target, toPixel(target), h);
        if (selectionStart != NO_SELECTION && handle.contains(x, y)) return target;
        target = SelectionPart.END;
        handle = getHandleRect(target, toPixel(target), h);
        if (selectionEnd != NO_SELECTION && handle.contains(x, y)) return target;
        return SelectionPart.NONE;
    }

    private void drawHandle(Canvas c, int x, int handleTop, int yOffset, int xOffset, int w, int h, SelectionPart part) {
        // Covers unset handles, since NO_SELECTION maps to -1, and handles scrolled off either
        // side.
        if (x < 0) return;
        if (x > handleWidth / 2 + w) return;

        // Only the line is offset by the padding; the handle rect uses the bare pixel x, as
        // hitTestHandle does.
        c.drawLine(xOffset + x, yOffset, xOffset + x, yOffset + h, selectionPaint);

        // The drawable is fetched from resources on each draw, with separate images for start and
        // end.
        Drawable handleDrawable = getResources().getDrawable(part == SelectionPart.START ?
                        R.drawable.handle_left : R.drawable.handle_right);
        Rect handleRect = getHandleRect(part, x, h);
        handleDrawable.setBounds(handleRect);
        handleDrawable.draw(c);
    }

    public void clearSelection() {
        selectionStart = NO_SELECTION;
        selectionEnd = NO_SELECTION;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int yOffset = getPaddingTop();
        int xOffset = getPaddingLeft();

        // bgPaint is transparent, so whatever is behind the view stays visible.
        canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);

        int px = toPixel(SelectionPart.START);
        Log.d("SELVIEW", "selectionStart: " + selectionStart + ", x:" + px + ", offset:" + offset + ", scale:" + scale);
        drawHandle(canvas, px, 0, yOffset, xOffset, w, h, SelectionPart.START);
        drawHandle(canvas, toPixel(SelectionPart.END), h - handleHeight, yOffset, xOffset, w, h, SelectionPart.END);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        final int x = (int) ev.getX();
        final int y = (int) ev.getY();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                dragHandle = hitTestHandle(x, y);
                // Touches that miss both handles go to the default View handling and are not
                // tracked here.
                if (dragHandle == SelectionPart.NONE) return super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragHandle == SelectionPart.NONE) return super.onTouchEvent(ev);
                if (dragHandle == SelectionPart.START) {
                    int nx = pixelToPeak(SelectionPart.START, x);
                    // The start only moves while it stays strictly below the end, or freely when
                    // no end is set; the end below is kept above the start the same way.
                    if (nx < selectionEnd || selectionEnd == NO_SELECTION) selectionStart = nx;
                } else if (dragHandle == SelectionPart.END) {
                    int nx = pixelToPeak(SelectionPart.END, x);
                    if (nx > selectionStart || selectionStart == NO_SELECTION) selectionEnd = nx;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                if (dragHandle == SelectionPart.NONE) return super.onTouchEvent(ev);
                if (dragHandle == SelectionPart.START) {
                    // Expects setListener to have been called. The position is converted back from
                    // peaks to samples.
                    listener.onStart(selectionStart * PeakWriter.SAMPLES_PER_PEAK);
                } else {
                    listener.onEnd(selectionEnd * PeakWriter.SAMPLES_PER_PEAK);
                }
                // ACTION_CANCEL is not matched, so a handle stays held until the next down picks
                // again.
                dragHandle = SelectionPart.NONE;
        }
        return true;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    public void setOffset(int offset) {
        this.offset = offset;
        this.invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        this.invalidate();
    }

    public void setSelectionEnd(int value) {
        // Integer division drops the remainder, so the value the listener later reports can be
        // less than the value set here.
        this.selectionEnd = value / PeakWriter.SAMPLES_PER_PEAK;
        this.invalidate();
    }

    public void setSelectionStart(int value) {
        this.selectionStart = value / PeakWriter.SAMPLES_PER_PEAK;
        this.invalidate();
    }
}
