/*
 * Draws a centered row of page-indicator dots at a fraction of the view's height, with the current
 * dot filled in the selected color and each other dot drawn as a filled circle with a ring.
 * Default sizes are in dp and are converted to pixels once in init, while later setters take
 * pixels; only setSelectedPoint and setTotalPointNum trigger a redraw.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

public class PagerPoint extends View {

	private float positionY = 0.9f;
	private int selectedColor = 0xff0080FF; //默认颜色蓝色
	private int normalStrokeColor = 0xff808080;
	private int normalColor = 0xffffffff;
	private int strokeSize = 2;
	private int pointSize = 5;
	private int spaceSize = 5;
	private int pointNum = 0;
	private int curSelected = 0;

	private Paint mPaint;
	private Paint mStrokePaint;

	public PagerPoint(Context context) {
		super(context);
		init(context);
	}

	private void drawPoints(Canvas c, int w) {
		// Total row width is every diameter plus the gaps, and the canvas is moved to the first
		// dot's center so the row is centered. Example: 3 dots of radius 10 with a gap of 10 take
		// 80 px, so in a 400 px view the centers fall at 170, 200 and 230.
		int space = pointNum*2*pointSize + (pointNum-1)*spaceSize;
		int start = w - space;
		int mark  = spaceSize + pointSize*2;
		c.save();
		c.translate((start)/2+pointSize,0);
		for(int i=0;i<pointNum;i++) {
			if(i != curSelected) {
				// The shared stroke paint is switched to fill and back for each unselected dot, so
				// both its style and color are reset on every pass.
				mStrokePaint.setStyle(Paint.Style.FILL);
				mStrokePaint.setColor(normalColor);
				c.drawCircle(0, 0, pointSize, mStrokePaint);

				mStrokePaint.setStyle(Paint.Style.STROKE);
				mStrokePaint.setColor(normalStrokeColor);
				mStrokePaint.setStrokeWidth(strokeSize);

				c.drawCircle(0, 0, pointSize-strokeSize, mStrokePaint);
			}
			else {
				mPaint.setColor(selectedColor);
				c.drawCircle(0, 0, pointSize, mPaint);
			}
			c.translate(mark, 0);
		}
		c.restore();
	}

	private void init(Context c) {
		DisplayMetrics dm = c.getResources().getDisplayMetrics();

		strokeSize = Math.round(strokeSize*dm.density);
		pointSize  = Math.round(pointSize*dm.density);
		spaceSize  = Math.round(spaceSize*dm.density);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		mPaint.setColor(selectedColor);

		mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mStrokePaint.setStyle(Paint.Style.STROKE);
		mStrokePaint.setStrokeWidth(strokeSize);
		mStrokePaint.setColor(normalColor);
	}

	public float getPositionY() {
		return positionY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = canvas.getWidth();
		int h = canvas.getHeight();

		// Nothing is drawn with one dot or fewer, or when the selection is out of range.
		if(w==0 || h==0) return;
		if(pointNum <= 1) return;
		if(curSelected >= pointNum) return;

		canvas.save();
		canvas.translate(0, h*positionY);
		drawPoints(canvas,w);
		canvas.restore();
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
	}

	public void setNormalStrokeColor(int normalStrokeColor) {
		this.normalStrokeColor = normalStrokeColor;
	}

	public void setPointSize(int pointSize) {
		this.pointSize = pointSize;
	}

	public void setPositionY(float positionY) {
		this.positionY = positionY;
	}

	public void setSelectedColor(int selectedColor) {
		this.selectedColor = selectedColor;
	}

	public void setSelectedPoint(int selected) {
		// Out-of-range indexes are ignored, so setTotalPointNum must be called first.
		if(selected < 0 || selected >= pointNum) return;
		curSelected = selected;
		invalidate();
	}

	public void setSpaceSize(int spaceSize) {
		this.spaceSize = spaceSize;
	}

	public void setStrokeSize(int strokeSize) {
		this.strokeSize = strokeSize;
	}

	/**
	 * Negative counts are ignored, and a selection beyond the new count goes back to 0.
	 */
	public void setTotalPointNum(int num) {
		if(num >= 0)
			pointNum = num;
		if(curSelected >= pointNum)
			curSelected = 0;
		invalidate();
	}
}
