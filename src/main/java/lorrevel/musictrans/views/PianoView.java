/*
 * A five-octave piano keyboard of 35 white and 25 black keys, coloured and labelled by a
 * per-semitone level array, that reports touches to a PianoKeyListener. setSpectrum copies levels
 * into the view. onDraw turns each white or black key index into a semitone, derives a brightness
 * level from that semitone's value, blends a paint and stores the key's rectangle in an array
 * indexed by semitone. onTouchEvent hit-tests against those stored rectangles, so touch lookup
 * only works once the view has been drawn. Colours come from resources and are cached in static
 * arrays shared by all instances.
 */
package lorrevel.musictrans.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import lorrevel.musictrans.R;

public class PianoView extends View {

    private static final String TAG = PianoView.class.getSimpleName();

    /**
     * Five octaves of 12 semitones. The spectrum and both rect arrays are indexed by semitone, 0
     * to 59.
     */
    static final int KEY_COUNT = 5 * 12;

    Paint whiteKeyPaint;
    Paint keyPaint;
    Paint shadowPaint;
    Paint blackKeyPaint;
    private Paint labelPaint;
    private Paint blackLabelPaint;

    static final int DEFAULT_OCTAVE = 1;
    static final int FIRST_KEY_INDEX = 0;

    /**
     * Filled by setSpectrum and 0 for every key until then.
     */
    private float[] spectrum = new float[KEY_COUNT];

    private int keySpacing;
    /**
     * Only entries at white-key semitones get a drawn rectangle. The rest stay empty Rects that
     * contain no point, and the same holds for black keys.
     */
    private Rect[] whiteKeyRects = new Rect[KEY_COUNT];
    private Rect[] blackKeyRects = new Rect[KEY_COUNT];
    private PianoKeyListener keyListener;

    /**
     * Indexed by key index mod 7, so a black key shows the name of the white key to its left: C
     * sharp is labelled C.
     */
    static String[] NOTE_NAMES = {"C", "D", "E", "F", "G", "A", "B"};

    private boolean useColors = true;

    /**
     * One colour per note name from C to B, picked by white key index mod 7.
     */
    static final int[] whiteKeyColorRes = {
            R.color.piano_key_red,
            R.color.piano_key_green,
            R.color.piano_key_fuchsia,
            R.color.piano_key_orange,
            R.color.piano_key_purple,
            R.color.piano_key_blue,
            R.color.piano_key_cyan
    };

    static final int[] blackKeyColorRes = {
            R.color.piano_key_red_dark,
            R.color.piano_key_green_dark,
            R.color.piano_key_green_dark,
            R.color.piano_key_orange_dark,
            R.color.piano_key_purple_dark,
            R.color.piano_key_blue_dark,
            R.color.piano_key_green_dark
    };

    /**
     * Static and refilled by every constructor, so all instances share the most recently loaded
     * colours.
     */
    static final int[] whiteKeyColors = new int[whiteKeyColorRes.length];
    static final int[] blackKeyColors = new int[whiteKeyColorRes.length];

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources r = context.getResources();

        int fontSize = (int) r.getDimension(R.dimen.PianoView_fontSize);
        keySpacing = (int) r.getDimension(R.dimen.PianoView_keySpacing);

        whiteKeyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        whiteKeyPaint.setStyle(Paint.Style.FILL);
        whiteKeyPaint.setColor(r.getColor(R.color.piano_key));

        keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        keyPaint.setStyle(Paint.Style.FILL);
        keyPaint.setColor(r.getColor(R.color.piano_key));


        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(r.getColor(R.color.piano_key_shadow));

        blackKeyPaint = new Paint();
        blackKeyPaint.setStyle(Paint.Style.FILL);
        blackKeyPaint.setColor(r.getColor(R.color.piano_black_key));

        labelPaint = new Paint();
        labelPaint.setColor(r.getColor(R.color.piano_key_label));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(fontSize);

        blackLabelPaint = new Paint();
        blackLabelPaint.setColor(r.getColor(R.color.piano_black_key_label));
        blackLabelPaint.setTextAlign(Paint.Align.CENTER);
        blackLabelPaint.setTextSize(fontSize);

        for (int i = 0; i < whiteKeyColors.length; i++) {
            whiteKeyColors[i] = r.getColor(whiteKeyColorRes[i]);
            blackKeyColors[i] = r.getColor(blackKeyColorRes[i]);
        }


        for (int i = 0; i < KEY_COUNT; i++) {
            whiteKeyRects[i] = new Rect();
            blackKeyRects[i] = new Rect();
        }
    }

    /**
     * Maps a white key index to a semitone. Index mod 7 times 2 gives C=0, D=2 and E=4, and from F
     * on one is subtracted for the missing E sharp: index 10 is octave 1, F, giving 6-1+12 = 17.
     */
    private int whiteKeyToNote(int i) {
        int octave = i / 7;
        int note = (i % 7) * 2;
        if (note > 4) note--;
        note = note + (octave * 12);
        return note;
    }

    /**
     * Black rectangles are tested first because they sit over the top half of the white keys.
     * Returns the semitone, or -1.
     */
    private int findKeyAt(int x, int y) {
        for (Rect[] rects : new Rect[][]{blackKeyRects, whiteKeyRects}) {
            for (int i = 0; i < KEY_COUNT; i++) {
                if (rects[i].contains(x, y)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private Paint getWhiteKeyPaint(int i, float level) {
        int srcColor = whiteKeyPaint.getColor();
        if (!useColors) {
            keyPaint.setColor(srcColor);
            // Monochrome mode shows the level only through alpha, rising from 160 at level 0.
            keyPaint.setAlpha(160 + (int) (106 * level));
            return keyPaint;
        }
        int key = i % whiteKeyColors.length;
        int targetColor = whiteKeyColors[key];
        // White keys fade from the base key colour at alpha 192 toward the note colour at full
        // strength.
        blendColor(keyPaint, srcColor, targetColor, level, 1.0f, 192);
        return keyPaint;
    }

    /**
     * Blends each channel linearly from srcColor toward targetColor scaled by lightness, and alpha
     * from baseAlpha toward the target's alpha. With src red 255, target red 100, lightness 1 and
     * level 0.5, red becomes 255 + 0.5*(100-255) = 177.
     */
    private void blendColor(Paint p, int srcColor, int targetColor, float level, float lightness, int baseAlpha) {
        int srcR = Color.red(srcColor);
        int srcG = Color.green(srcColor);
        int srcB = Color.blue(srcColor);

        int r = (int) (srcR + level * (lightness * Color.red(targetColor) - srcR));
        int g = (int) (srcG + level * (lightness * Color.green(targetColor) - srcG));
        int b = (int) (srcB + level * (lightness * Color.blue(targetColor) - srcB));
        int a = (int) ((Color.alpha(targetColor) - baseAlpha) * level + baseAlpha);
        p.setARGB(a, r, g, b);
    }

    /**
     * The black key after white index i is one semitone above it: index 3 (F) gives 7-1 = 6, F
     * sharp. onDraw never asks for the E and B positions.
     */
    private int blackKeyToNote(int i) {
        int octave = i / 7;
        int note = (i % 7) * 2 + 1;
        if (note > 4) note--;
        note = note + (octave * 12);
        return note;
    }

    private Paint getBlackKeyPaint(int i, float level) {
        int srcColor = blackKeyPaint.getColor();
        if (!useColors) {
            keyPaint.setColor(srcColor);
            return keyPaint;
        }
        int key = i % blackKeyColors.length;
        int targetColor = blackKeyColors[key];
        // Black keys blend toward a note colour darkened to 60% and stay fully opaque.
        blendColor(keyPaint, srcColor, targetColor, level, 0.6f, 0xff);
        return keyPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        float level;


        // Five octaves of seven white keys.
        int whiteKeyCount = 35;


        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The width left after 34 gaps is shared equally by the 35 keys.
        float whiteKeyWidth = (float) (w - (whiteKeyCount - 1) * keySpacing) / whiteKeyCount;
        float x = getPaddingLeft();
        int i = 0;


        // draw white keys
        for (i = FIRST_KEY_INDEX; i < FIRST_KEY_INDEX + whiteKeyCount; i++) {
            int key = whiteKeyToNote(i);
            // Values at or below 0.1 show as no activity.
            level = spectrum == null ? 0 : spectrum[key] - 0.1f;
            if (level < 0) level = 0;

            Paint p = getWhiteKeyPaint(i, level);
            Rect rect = whiteKeyRects[key];
            rect.left = (int) x;
            rect.top = getPaddingTop();
            rect.right = (int) (x + whiteKeyWidth);
            rect.bottom = h;

            canvas.drawRect(rect, p);
            int alpha = (int) (255 * level);
            // Labels appear only when the level exceeds 64/255, about 0.25, which means a spectrum
            // value above about 0.35.
            if (alpha > 64) {
                labelPaint.setAlpha(alpha);
                canvas.drawText(NOTE_NAMES[i % 7], x + whiteKeyWidth / 2, getPaddingTop() + h - keySpacing, labelPaint);
            }
            x += whiteKeyWidth + keySpacing;
        }

        // draw black keys
        x = getPaddingLeft() + whiteKeyWidth / 2;
        // Starting half a white key plus half a gap in, each black key sits between the centres of
        // two neighbouring white keys.
        x += keySpacing / 2;
        for (i = FIRST_KEY_INDEX; i < FIRST_KEY_INDEX + whiteKeyCount; i++) {
            // there is no black key after E and B
            if ((i % 7 == 2) || (i % 7 == 6)) {
                x += keySpacing + whiteKeyWidth;
                continue;
            }
            int key = blackKeyToNote(i);
            level = spectrum == null ? 0 : spectrum[key] - 0.1f;
            if (level < 0) level = 0;
            Rect rect = blackKeyRects[key];
            rect.left = (int) (x + keySpacing / 2);
            rect.top = getPaddingTop();
            rect.right = (int) (x + whiteKeyWidth - keySpacing / 2);
            // Black keys cover the top half of the content height.
            rect.bottom = h / 2;
            canvas.drawRect(rect, getBlackKeyPaint(i, level));
            int alpha = (int) (255 * level);
            if (alpha > 64) {
                blackLabelPaint.setAlpha(alpha);
                canvas.drawText(NOTE_NAMES[i % 7], x + whiteKeyWidth / 2, getPaddingTop() + h / 2 - keySpacing, blackLabelPaint);
            }
            x += keySpacing + whiteKeyWidth;
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // A touch outside every key is not consumed, but an up or cancel anywhere is. The listener
        // gets the semitone on down and onKeyReleased on up or cancel; moves are ignored.
        int key = findKeyAt(x, y);
        if (key < 0 && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) return false;
        if (keyListener != null) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A down that reaches here always has a key of 0 or more, because a miss
                    // returned above.
                    keyListener.onKeyPressed(key);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    keyListener.onKeyReleased();
                    break;
            }
        }
        return true;
    }

    public void setOnPianoKeyListener(PianoKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    /**
     * Copies the first KEY_COUNT values, so the argument needs at least 60 entries. It does not
     * invalidate, so the new levels appear on the next redraw requested elsewhere.
     */
    public void setSpectrum(float[] spectrum) {
        for (int i = 0; i < this.spectrum.length; i++) this.spectrum[i] = spectrum[i];
    }

    public void setUseColors(boolean value) {
        this.useColors = value;
    }
}
