/*
 * Draws 60 semitone magnitudes as vertical bars over a filled background and joins the bar tops
 * with a line. The bars are laid out on the same 35-slot grid as PianoView's white keys, so each
 * bar sits over its key. setSpectrum copies values in, and they are drawn on the next redraw.
 */
package lorrevel.musictrans.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lorrevel.musictrans.R;

public class SpectrumView extends View {

    private static final String TAG = SpectrumView.class.getSimpleName();

    float magnitudes[] = new float[BAR_COUNT];
    float linePoints[] = new float[magnitudes.length * 4];
    Paint linePaint;
    Paint barPaint;
    Paint backgroundPaint;
    int barSpacing;

    static final int BAR_COUNT = 60;
    static final int BAR_STEP = 1;

    public SpectrumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();

        barSpacing = (int) r.getDimension(R.dimen.PianoView_keySpacing);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(r.getColor(R.color.spectrum_line));
        linePaint.setStrokeWidth(r.getDimension(R.dimen.LoopSelectorView_defaultLineWidth));

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setColor(r.getColor(R.color.spectrum_bar));
        barPaint.setStrokeWidth(r.getDimension(R.dimen.LoopSelectorView_defaultLineWidth));

        backgroundPaint = new Paint();
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(r.getColor(R.color.spectrum_background));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();

        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h, backgroundPaint);

        // Uses 35 slots with 34 gaps, matching the five-octave white-key layout.
        float barWidth = (float) (w - 34 * barSpacing) / 35;
        float left = getPaddingLeft() + barWidth / 2;
        float offset = 0;
        // Bars rise from h by up to 80% of the height per unit of magnitude. The first segment
        // starts at bar 0's own top, so it has zero length.
        float y1 = h - (int)(magnitudes[0] * (h * 0.8f));
        float x1 = left;
        for (int i = 0; i < magnitudes.length; i++) {
            int x2 = (int) (left + offset);
            int y2 = h - (int)(magnitudes[i] * (h * 0.8f));
            canvas.drawLine(x2, y2, x2, h, barPaint);

            linePoints[i * 4 + 0] = x1;
            linePoints[i * 4 + 1] = y1;
            linePoints[i * 4 + 2] = x2;
            linePoints[i * 4 + 3] = y2;

            // update points
            x1 = x2;
            y1 = y2;

            // Within each octave of 12, the steps after E (4) and B (11) advance a full slot and
            // the other ten a half slot, 7 slots in all, matching the keyboard.
            int step = i % 12;
            if (step == 4 || step == 11) offset += barWidth + barSpacing;
            else offset += (barWidth + barSpacing) / 2f;
        }
        canvas.drawLines(linePoints, linePaint);


    }

    public void setSpectrum(float[] magnitudes) {
        // Needs at least BAR_COUNT values and does not request a redraw.
        for (int i = 0; i < this.magnitudes.length; i++) this.magnitudes[i] = magnitudes[i];
    }
}
