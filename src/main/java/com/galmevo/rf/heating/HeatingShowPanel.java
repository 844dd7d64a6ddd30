/*
 * Draws a square, circular panel filled with a vertical linear gradient between endColor and
 * startColor, with a thin ring around its edge. onMeasure sizes the view to the smaller measured
 * side and sets the center and radius. setProgress turns the progress value into a vertical shift
 * of the gradient and redraws the view, while onDraw builds the gradient again on every frame. A
 * self-reposting runnable steps a rotation angle that start, stop and reset control.
 */
package com.galmevo.rf.heating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;

import com.ixnezo.utils.MyUtils;

/**
 * 圆形渐变显示面板
 */
public class HeatingShowPanel extends View {

    /**
     * Delay between rotation steps in milliseconds, and the pause after each full turn before the
     * angle starts again from 0.
     */
    private final int POST_REFRESH_DELAY = 10;
    private final int POST_REFRESH_STOP_SPACE = 3000;
    private final float ROTATE_ANGLE_SPACE = 0.5f;

    /**
     * Progress range used to scale the gradient shift; max and min must differ, or setProgress
     * divides by zero.
     */
    private int maxProgress = 100;
    private int minProgress = 0;

    private int progress = 0;

    private int endColor = 0xfffc3556;
    private int startColor = 0xffffff7f;

    private int strokeWidth = 4;

    private int mViewHeight = 0;
    private int mViewWidth = 0;
    private int mViewSize = 0;
    private int mViewRadius = 0;
    private int mCenterX = 0;
    private int mCenterY = 0;
    private double mOffestY = 0;
    private String unit = "";

    private Paint pathCirclePaint;
    private Paint althCirclePaint;

    // 与动画相关
    //
    private Paint mAnimPaint;
    private Paint mAnimHeaderPaint;
    private TextPaint mTextPaint;
    private Interpolator mInterpolator;
    private int mAnimStrokeHeaderRadius = 2;
    private int mAnimRaius;
    private float mRoundAngle = 0;

    public HeatingShowPanel(Context context) {
        this(context, null);
    }

    public HeatingShowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.pathCirclePaint = new Paint();

        this.pathCirclePaint.setAntiAlias(true);
        this.pathCirclePaint.setStyle(Paint.Style.FILL);

        this.althCirclePaint = new Paint();
        this.althCirclePaint.setAntiAlias(true);
        this.althCirclePaint.setStyle(Paint.Style.STROKE);

        // Replaces the default of 4 with the value MyUtils.dip2px returns for 3.
        this.strokeWidth = MyUtils.dip2px(context, 3);
    }

    /**
     * 设置画面尺寸，忽略填充内容
     */
    private int measureSize(int measureSpec) {
        // Returns 0 for AT_MOST, as with wrap_content, which makes onMeasure fall back to the base
        // measurement.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        return result;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画背景
        //
        LinearGradient linearGradient = new LinearGradient(0, 0, 0,
                mViewSize * 10, this.endColor, this.startColor,
                Shader.TileMode.MIRROR);
        Matrix matrix = new Matrix();
        matrix.preTranslate(0, (float) mOffestY);
        linearGradient.setLocalMatrix(matrix);
        pathCirclePaint.setShader(linearGradient);
        canvas.drawCircle(mCenterX, mCenterY, mViewRadius, this.pathCirclePaint);

        // 画外围圈
        //
        althCirclePaint.setColor(0x195b0116);
        althCirclePaint.setStrokeWidth(strokeWidth);
        // A stroke is drawn centered on its path, so half the stroke width is taken off the radius
        // to keep the ring inside the view's bounds.
        canvas.drawCircle(mCenterX, mCenterY, mViewRadius - strokeWidth / 2,
                this.althCirclePaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        this.mViewWidth = measureSize(widthMeasureSpec);
        this.mViewHeight = measureSize(heightMeasureSpec);

        // With exact specs of 300 by 200, the size is 200, the view is measured as 200 by 200, and
        // the center is at (100, 100) with radius 100.
        if (this.mViewWidth != 0 && this.mViewHeight != 0) {
            this.mViewSize = Math.min(this.mViewWidth, this.mViewHeight);
            setMeasuredDimension(this.mViewSize, this.mViewSize);

            this.mCenterX = this.mViewSize / 2;
            this.mCenterY = this.mViewSize / 2;
            this.mViewRadius = this.mViewSize / 2;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void resetRotateAnim() {
        this.mRoundAngle = 0;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        this.minProgress = minProgress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The step size uses integer division before the cast. With size 200, range 0 to 100 and
        // progress 30, the step is 18 and the offset is 100 + 18 * 70 = 1360. The offset is
        // computed from the size at the time of the call, so a call made before measurement uses
        // size 0.
        this.mOffestY = this.mViewRadius
                + (double) (this.mViewSize * 9 / (this.maxProgress - this.minProgress))
                * (this.maxProgress - this.progress);
        this.invalidate();
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * 开始播放旋转动画
     */
    public void startRotateAnim() {
        // Pending steps are removed first, so calling start again does not run two loops at once.
        stopRotateAnim();
        postDelayed(this.mRoundAnimRunnable, POST_REFRESH_DELAY);
    }

    /**
     * 停止动画播放
     */
    public void stopRotateAnim() {
        removeCallbacks(this.mRoundAnimRunnable);
    }

    private Runnable mRoundAnimRunnable = new Runnable() {
        public void run() {
            // Each 10 ms step adds 0.5 degrees; after 720 steps the angle reaches 360, the next
            // step is delayed 3000 ms, and the angle is set back to 0.
            mRoundAngle += ROTATE_ANGLE_SPACE;
            invalidate();
            
            if(mRoundAngle>= 360){
            	postDelayed(this,POST_REFRESH_STOP_SPACE);
            	mRoundAngle = 0;
            }
            else{
            	postDelayed(this,POST_REFRESH_DELAY);
            }

        }
    };

}
