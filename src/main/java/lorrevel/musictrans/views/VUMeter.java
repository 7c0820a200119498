/*
 * Vertical level meter that fills from the bottom up to a smoothed level, in a color picked by the
 * level's step through a fixed color table, with a horizontal line at the height a level of 1
 * reaches. setLevel blends each new reading with the value already shown and requests a redraw.
 */
package lorrevel.musictrans.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import lorrevel.musictrans.R;

public class VUMeter extends View {
	
	/**
	 * Colors ordered from the lowest level to the highest; onDraw picks one by scaling the level
	 * across the table.
	 */
	private static final int[] LEVEL_COLORS = {
		R.color.vu_side_5_94, R.color.vu_side_5_87,  R.color.vu_side_5_80, R.color.vu_side_5_74, R.color.vu_side_5_67,
		R.color.vu_side_5_60, R.color.vu_side_5_54, R.color.vu_side_5_47, R.color.vu_side_5_40,  R.color.vu_side_5_34,
		R.color.vu_side_5_27, R.color.vu_side_5_20, R.color.vu_side_5_13,  R.color.vu_side_5_7, R.color.vu_side_5_0,
		R.color.vu_top_0, R.color.vu_top_1, R.color.vu_top_2, R.color.vu_top_3, R.color.vu_top_4,
		R.color.vu_top_5, R.color.vu_top_6, R.color.vu_top_7, R.color.vu_top_8, R.color.vu_top_9,
	};
	
	Paint[] levelPaints = new Paint[LEVEL_COLORS.length];
	Paint peakPaint;
	Paint backgroundPaint;
	
	private float level = 0;

	public VUMeter(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		
		backgroundPaint = new Paint();
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(res.getColor(R.color.vu_background));
		
		for (int i=0; i<LEVEL_COLORS.length;i++) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(res.getColor(LEVEL_COLORS[i]));
			levelPaints[i] = paint;
		}
		
		peakPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		peakPaint.setColor(res.getColor(R.color.vu_peak));
		peakPaint.setStrokeWidth(res.getDimension(R.dimen.vu_peak_height));
		
	}

	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = this.getWidth() - getPaddingLeft() - getPaddingRight();
		int height = this.getHeight() - getPaddingTop() - getPaddingBottom();
		int top = getPaddingTop();
		int left = getPaddingLeft();
		
		canvas.drawRect(left, top, left + width, top + height, backgroundPaint);
		
		// A level of 1 reaches 80% of the height, which leaves headroom above the marker for
		// higher levels.
		float levelKnee = 0.8f;
		
		// Levels of 1 or more use the last color; below that, e.g. level 0.5 with 25 colors gives
		// index (int)(0.5 * 24) = 12.
		Paint levelPaint = levelPaints[levelPaints.length-1];
		if (level < 1) {
			int index = (int) (level * (levelPaints.length - 1));
			levelPaint = levelPaints[index];
		}
		int levelHeight = (int) (height * levelKnee * level);
		// Clamped so that levels above 1.25 fill no more than the full height.
		if (levelHeight > height) levelHeight = height;
		canvas.drawRect(left, top + height - levelHeight, left + width, top + height, levelPaint);
		
		// The marker sits at the height that a level of exactly 1 fills to.
		int markerY = height - (int) (height * levelKnee);
		canvas.drawLine(left, top + markerY, left + width, top + markerY, peakPaint);
	}
	
	public void setLevel(float level) {
		// smooth the displayed level towards the new value
		this.level = this.level * 0.3f + level * 0.7f;
		this.invalidate();
	}
}
