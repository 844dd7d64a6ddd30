/*
 * Draws a round background of nested filled discs around the view centre, and the colours of the
 * gradient ring and the inner disc follow a status index. onMeasure stores the measured size and
 * takes every radius from half the shorter side. onDraw moves the origin to the centre and paints
 * the discs largest first, so each smaller disc covers the middle of the one before it. setStatus
 * picks a new colour row and asks for a redraw, and the status must be 0, 1 or 2 because it
 * indexes three-entry colour tables.
 */
package com.galmevo.acoustoopticalarm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleBgView extends View {
	/**
	 * Values for setStatus; each one selects the matching row of mRingInnerColor and the matching
	 * entry of mCenterRingInnerColor.
	 */
	public static final int STATUS_SOUND = 0;
	public static final int STATUS_SOUND_ALARM = 1;
	public static final int STATUS_LIGHT = 2;

	private int[] mCenterRingInnerColor;
	private int mCenterRingOuterColor;
	private int mCenterRingShadowColor;

	private int mRingShadowColor;
	private float mRingInnerRadius;
	private float mRingShadowRadius;
	private float mCenterRingInnerRadius;
	private float mCenterRingOuterRadius;
	private float mCenterRingShadowRadius;
	private Paint mPaint;
	private int mViewWidth;
	private int mViewHeight;

	private int mStatus = 1;
	private int[][] mRingInnerColor;

	public CircleBgView(final Context context) {
		super(context);
		init();
	}


	public CircleBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Builds the ring's sweep gradient from the three colours of the status row, mirrored as
	 * a,b,c,c,b,a so the sweep ends on the colour it starts with and shows no seam; it is centred
	 * at 0,0 because onDraw has already moved the origin to the view centre.
	 */
	private Shader buildOuterShader(int status) {

		int colors[] = { mRingInnerColor[status][0],
				mRingInnerColor[status][1],
				mRingInnerColor[status][2],
				mRingInnerColor[status][2],
				mRingInnerColor[status][1],
				mRingInnerColor[status][0]};

		Shader shader= new SweepGradient(0, 0, colors, null);

		// start the sweep at the top of the circle
		Matrix matrix = new Matrix();
		matrix.postRotate(-90,0,0);
		shader.setLocalMatrix(matrix);
		return shader;
	}

	private void drawCircleRingBg(final Canvas canvas){
		canvas.save();
		mPaint.setColor(mRingShadowColor);
		canvas.drawCircle(0, 0, mRingShadowRadius, mPaint);

		// Reset drops the shader so the solid colours set later take effect; it also clears
		// anti-aliasing, which is why that is set again.
		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setShader(buildOuterShader(mStatus));
		canvas.drawCircle(0, 0, mRingInnerRadius, mPaint);

		mPaint.reset();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mCenterRingShadowColor);
		canvas.drawCircle(0, 0, mCenterRingShadowRadius, mPaint);

		mPaint.setColor(mCenterRingOuterColor);
		canvas.drawCircle(0, 0, mCenterRingOuterRadius, mPaint);

		mPaint.setColor(mCenterRingInnerColor[mStatus]);
		canvas.drawCircle(0, 0, mCenterRingInnerRadius, mPaint);

		canvas.restore();
	}
	private int getMeasurement(int measureSpec, int preferred) {
		int specSize = MeasureSpec.getSize(measureSpec);
		int measurement = 0;
		switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.EXACTLY:
			{
				// This means the width of this view has been given.
				measurement = specSize;
				break;
			}
			case MeasureSpec.AT_MOST:
			{
				// Take the minimum of the preferred size and what
				// we were told to be.
				measurement = Math.min(preferred, specSize);
				break;
			}
			default:
			{
				measurement = preferred;
				break;
			}
		}
		return measurement;
	}
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mCenterRingInnerColor = new int[]{0xff49e4a4,0xffef3c4f,0xffedaa7c};
		mCenterRingOuterColor = 0xffffffff;
		mCenterRingShadowColor = 0x1a000000;

		mRingInnerColor = new int[][]{{0xff00c9ff,0xff49e4a4,0xff92fe9d},{0xffdd2476,0xffef3c4f,0xffff542f},{0xfff1df65,0xffedaa7c,0xffffa69e}};
		mRingShadowColor = Color.parseColor("#1a000000");
	}

	/**
	 * Every radius is a fraction of R, half the shorter side; for 400x300, R is 150, which gives
	 * 79.5, 82.5 and 85.5 for the centre discs and 121.5 and 129 for the ring, so the visible
	 * gradient band lies between 0.57R and 0.81R.
	 */
	private void initViewSize(int width,int height){
		if (width <= 0 && height <= 0)
			return;
		int R = 0;
		if(width > height)
			R = height/2;
		else
			R = width/2;
		mCenterRingInnerRadius = R * 0.53f;
		mCenterRingOuterRadius = R * 0.55f;
		mCenterRingShadowRadius = R * 0.57f;

		mRingInnerRadius = R * 0.81f;
		mRingShadowRadius = R * 0.86f;
	}

	/**
	 * The preferred size is 0, so under AT_MOST the result is min(0, size) = 0 and only an EXACTLY
	 * spec gives the view any area.
	 */
	private int measureHeight(int measureSpec) {
		return getMeasurement(measureSpec, 0);
	}

	private int measureWidth(int measureSpec) {
		return getMeasurement(measureSpec, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.translate(mViewWidth / 2, mViewHeight / 2);
		drawCircleRingBg(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mViewWidth = measureWidth(widthMeasureSpec);
		mViewHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(mViewWidth, mViewHeight);
		initViewSize(mViewWidth, mViewHeight);
	}

	public void setStatus(int status){
		mStatus = status;
		// Unlike invalidate, postInvalidate may be called from a thread other than the UI thread.
		postInvalidate();
	}
}
