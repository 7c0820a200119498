/*
 * Draws a source bitmap into a new ARGB bitmap of fixed size. It can first trim equal strips from
 * the top and bottom, and it filters while scaling when the mode is smooth.
 */
package lorrevel.privcore;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BitmapCropper {
    private int width;
    private int height;

    private int topOffset = 0;
    private int bottomOffset = 0;

    private ScaleMode scaleMode = ScaleMode.SMOOTH;
    /**
     * Zero means the crop offsets are in source pixels; otherwise they are scaled by the source
     * height divided by this value.
     */
    private float scaleDivisor = 0.0f;

    public BitmapCropper(int w, int h) {
        width = w;
        height = h;
    }

    public Bitmap cropAndScale(Bitmap srcBitmap) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);

        Rect destRect = new Rect(0, 0, width, height);
        Rect crop = null;

        if (topOffset > 0 || bottomOffset > 0) {
            // Example: a 480-pixel-high source with divisor 240 and offset 10 gives (480/240)*10 =
            // 20 source rows.
            int top = scaleDivisor == 0.0f ? topOffset : (int) ((srcBitmap.getHeight() / scaleDivisor) * topOffset);
            int bottom = scaleDivisor == 0.0f ? bottomOffset : (int) ((srcBitmap.getHeight() / scaleDivisor) * bottomOffset);
            crop = new Rect(0, top, srcBitmap.getWidth(), srcBitmap.getHeight() - bottom - 1);
        }

        Paint paint = null;

        if (scaleMode == ScaleMode.SMOOTH) {
            paint = new Paint();
            paint.setFilterBitmap(true);
        }

        // A null crop draws the whole source, stretched to fill the destination.
        c.drawBitmap(srcBitmap, crop, destRect, paint);
        return result;
    }

    public void setVerticalCrop(int heightPixels) {
        topOffset = heightPixels;
        bottomOffset = heightPixels;
    }

    public void setScaleMode(ScaleMode sm) {
        scaleMode = sm;
    }

    public void setScaleDivisor(int divisor) {
        scaleDivisor = divisor;
    }

}
