/*
 * Draws a square disc filled with a vertical two-color gradient and then a thin translucent ring
 * along its edge. setProgress turns the progress into a vertical offset of that gradient, so the
 * colour visible in the disc follows the value. onMeasure must run before setProgress, because the
 * offset uses the measured size and radius. A posted runnable advances a rotation angle in small
 * steps and redraws on each step, pausing after every full turn.
 */
package com.galmevo.heatvalve.ui.view;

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

import com.galmevo.wukit.tools.system.SysUtils;

public class HeatValveShowPanel extends View {

    /**
     * Milliseconds between animation steps, used as the postDelayed delay.
     */
    private final int POST_REFRESH_DELAY = 10;
    /**
     * Pause in milliseconds after the angle completes a full turn.
     */
    private final int POST_REFRESH_STOP_SPACE = 3000;
    private final float ROTATE_ANGLE_SPACE = 0.5f;

    private int maxProgress = 100;
    private int minProgress = 0;
    private int progress = 0;
    private int endColor = 0xFFFC3556;
    private int startColor = 0xFFFFFF7F;
    /**
     * Replaced in init by 3 dp converted to pixels, so the value 4 only holds until construction
     * finishes.
     */
    private int strokeWidth = 4;

    private int mViewHeight = 0;
    private int mViewWidth = 0;
    private int mViewSize = 0;
    private int mViewRadius = 0;
    private int mCenterX = 0;
    private int mCenterY = 0;
    private double mOffestY = 0;
    private String unit = "";
    private TextPaint mTextPaint;
    private Paint pathCirclePaint;
    private Paint althCirclePaint;
    private Paint mAnimPaint;
    private Paint mAnimHeaderPaint;
    private int mAnimRaius;
    private int mAnimStrokeHeaderRadius = 2;
    private Interpolator mInterpolator;

    private float mRoundAngle = 0.0f;

    public HeatValveShowPanel(Context context) {
        this(context, null);
    }

    public HeatValveShowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        pathCirclePaint = new Paint();
        pathCirclePaint.setAntiAlias(true);
        pathCirclePaint.setStyle(Paint.Style.FILL);

        althCirclePaint = new Paint();
        althCirclePaint.setAntiAlias(true);
        althCirclePaint.setStyle(Paint.Style.STROKE);
        strokeWidth = SysUtils.Dimen.dp2px(context, 3.0f);
    }

    /**
     * Returns the spec size for EXACTLY and UNSPECIFIED and 0 for AT_MOST. A 0 makes onMeasure
     * fall back to the default measurement; an UNSPECIFIED spec carrying size 0 does the same.
     */
    private int measureSize(int defaultSize) {
        int specMode = MeasureSpec.getMode(defaultSize);
        int specSize = MeasureSpec.getSize(defaultSize);
        switch (specMode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.UNSPECIFIED:
                return specSize;
            case MeasureSpec.AT_MOST:
            default:
                return 0;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = measureSize(widthMeasureSpec);
        mViewHeight = measureSize(heightMeasureSpec);
        // When either side is unusable, the view keeps the measurement from super and the size,
        // centre and radius fields keep their earlier values.
        if (mViewWidth == 0 || mViewHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The view is squared to its smaller side. For example, a 300 by 200 spec gives size 200,
        // centre (100, 100) and radius 100.
        mViewSize = Math.min(mViewWidth, mViewHeight);
        setMeasuredDimension(mViewSize, mViewSize);
        mCenterX = mViewSize / 2;
        mCenterY = mViewSize / 2;
        mViewRadius = mViewSize/2;
    }

    @Override
    @SuppressLint("DrawAllocation")
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The gradient runs from endColor at y=0 to startColor at y=10 times the size and mirrors
        // beyond that. Translating it by mOffestY chooses which band of colour falls inside the
        // disc.
        LinearGradient linearGradient = new LinearGradient(0, 0, 0,  mViewSize*10, endColor, startColor, Shader.TileMode.MIRROR);
        Matrix matrix = new Matrix();
        matrix.preTranslate(0, (float) mOffestY);
        linearGradient.setLocalMatrix(matrix);
        pathCirclePaint.setShader(linearGradient);
        canvas.drawCircle(mCenterX, mCenterY, mViewRadius, pathCirclePaint);
        althCirclePaint.setColor(0x195B0116);
        althCirclePaint.setStrokeWidth(strokeWidth);
        // A stroke is centred on its path, so pulling the radius in by half the stroke width keeps
        // the whole ring inside the view bounds.
        canvas.drawCircle(mCenterX, mCenterY, mViewRadius - (strokeWidth/2), althCirclePaint);
    }

    /** 重置动画 */
    public void resetRotateAnim() {
        this.mRoundAngle = 0f;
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
        // This is integer division before widening to double, and it requires maxProgress to
        // differ from minProgress. With size 200 and range 0 to 100, the step is 1800/100 = 18
        // pixels per unit. Progress 40 then gives an offset of (100-40)*18 + 100 = 1180.
        double pixelEveryOneUnit = ((mViewSize*9) / (maxProgress - minProgress));
        mOffestY = ((maxProgress - progress) * pixelEveryOneUnit) + mViewRadius;
        invalidate();
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void startRotateAnim() {
        // Pending callbacks are removed first, so repeated starts never run two step chains at
        // once.
        stopRotateAnim();
        postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
    }

    public void stopRotateAnim() {
        removeCallbacks(mRoundAnimRunnable);
    }

    private Runnable mRoundAnimRunnable = new Runnable() {
        @Override
        public void run() {
            //每次固定角度累加
            mRoundAngle += ROTATE_ANGLE_SPACE;
            invalidate();
            //转一圈后，停三秒再继续
            if (mRoundAngle >= 360) {
                postDelayed(this, POST_REFRESH_STOP_SPACE);
                // The angle is reset after the next run is posted, so the step after the pause
                // starts again from 0.
                mRoundAngle = 0f;
            } else {
                postDelayed(this, POST_REFRESH_DELAY);
            }

        }
    };
}
