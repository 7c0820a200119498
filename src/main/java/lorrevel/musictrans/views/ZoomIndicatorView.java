/*
 * Horizontal overview bar that shows which fraction of the track is on screen and where the cursor
 * is. WaveView pushes the start, end and cursor as fractions through setViewport, which stores
 * them and requests a redraw. onDraw then fills the track, the visible span over it and a vertical
 * cursor line.
 */
package lorrevel.musictrans.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lorrevel.musictrans.R;

public class ZoomIndicatorView extends View {
	
	Paint trackPaint;
	Paint viewportPaint;
	Paint markerPaint;
	
	/**
	 * Fractions of the whole track; the defaults mark the full track as visible.
	 */
	private float viewStart = 0;
	private float viewEnd = 1;
	private float markerPosition = 0;

	public ZoomIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources res = context.getResources();
		
		trackPaint = new Paint();
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setColor(res.getColor(R.color.zoom_indicator_frame));
		
		viewportPaint = new Paint();
		viewportPaint.setStyle(Paint.Style.FILL);
		viewportPaint.setColor(res.getColor(R.color.zoom_indicator_view));

		markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		markerPaint.setColor(res.getColor(R.color.zoom_indicator_cursor));
		markerPaint.setStrokeWidth(res.getDimension(R.dimen.vu_peak_height));
	}

	public void setViewport(float viewStart, float viewEnd, float markerPosition) {
		this.viewStart = viewStart;
		this.viewEnd = viewEnd;
		this.markerPosition = markerPosition;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth() - getPaddingLeft() - getPaddingRight();
		int height = this.getHeight() - getPaddingTop() - getPaddingBottom();
		int top = getPaddingTop();
		int left = getPaddingLeft();
		
		canvas.drawRect(left, top, left + width, top + height, trackPaint);
		int endX = (int) (viewEnd * width);
		int startX = (int) (viewStart * width);
		// Start 0.25 and end 0.5 on 200 px covers 50 to 100.
		canvas.drawRect(left + startX, top, left + endX, top + height, viewportPaint);
		
		// The cursor fraction is scaled the same way, e.g. 0.75 on 200 px lands 150 px from the
		// left padding.
		int x = (int) (markerPosition * width);
		canvas.drawLine(left + x, top, left + x, top + height, markerPaint);
	}
	


}
