/*
 * Draws a ring progress indicator with the value as large centered text and a small suffix to its
 * upper right. setProgressWithAnim and setAutoProgressWithAnim start a ValueAnimator that moves
 * mLocalProgress toward the target. Each frame rewrites the main text and invalidates, and onDraw
 * paints text and arc from that shared state. Text offsets are measured when a text changes, while
 * the circle bounds are fixed on the first draw.
 */
package com.galmevo.commonaircon.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * 中央显示进度百分比的圆形进度条
 */
public class CircleProgressView extends View {
    private static final boolean DEBUG = false;
    /** 进度文本与顶部的间距 */
    private static final float NUM_TEXT_PADDING_TOP_SCALE = 0.25f;

    /**
     * These sizes are in dp and are turned into pixels once in init; at density 2 the stroke
     * becomes 24 px and the radius 124 px.
     */
    private float mStrokeWidth = 12f;
    private RectF mCircleRectF;

    /** 进度条半径*/
    private float mCircleRadius = 62f;
    /** 主Text字体大小*/
    private int mMainTextSize = 45;
    /** 副Text字体大小 */
    private int mSubTextSize = 21;
    /** 中央显示的进度数字 */
    private String mMainText = "";
    /** 进度数字右上方显示的文本，如 "%" */
    private String mSubText = "";

    private TextPaint mTextPaint;
    private Paint mProgressPaint;
    private ValueAnimator mValueAnimator;

    private float mLocalProgress;
    /**
     * Inclusive bounds for the setters; the arc itself treats 100 as a full circle whatever these
     * hold.
     */
    private int mMaxProgress = 100;
    private int mMinProgress = 0;

    private float mMainTextDrawWidth;
    private float mMainTextDrawHeight;
    private float mSubTextDrawWidth;
    private float mSubTextDrawHeight;
    private float mMainBaseline;
    private float mSubBaseline;


    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);

        float density = context.getResources().getDisplayMetrics().density;
        mStrokeWidth *= density;
        mCircleRadius *= density;
        mMainTextSize = Math.round(mMainTextSize * density);
        mSubTextSize = Math.round(mSubTextSize * density);

        // The text paint must already exist because these calls measure with it, and they give the
        // first draw its offsets.
        setMainProgressText("10");
        setSubProgressText("%");

        initProgressPaint();
    }

    private void initProgressPaint() {
        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(Color.WHITE);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are taken here rather than in init because the measured size is only known after
        // layout.
        initProgressSize();
        drawProgressText(canvas);
        drawProgress(canvas);
    }

    private void initProgressSize() {
        // Computed once, so later size changes keep the first rectangle.
        if (mCircleRectF != null) {
            return;
        }
        // The square holds the circle plus half a stroke on each side and is centered; radius 124
        // and stroke 24 give 272, so a 400 px wide view puts left at 64.
        float size = mCircleRadius * 2 + mStrokeWidth;
        mCircleRectF = new RectF();
        mCircleRectF.left = (getMeasuredWidth() - size) * 0.5f;
        mCircleRectF.top = (getMeasuredHeight() - size) * 0.5f;
        mCircleRectF.right = mCircleRectF.left + size;
        mCircleRectF.bottom = mCircleRectF.top + size;
    }

    private void drawProgressText(Canvas canvas) {
        float textBaseLine = canvas.getHeight() / 2f;
        float centerX = canvas.getWidth() / 2f;

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(mMainTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setStyle(Paint.Style.STROKE);
        // mMainBaseline is the midpoint of font top and bottom relative to the baseline, so
        // subtracting it centers the glyph box; top -80 and bottom 20 give -30, putting the
        // baseline 30 px below center.
        canvas.drawText(mMainText,
                centerX,
                textBaseLine - mMainBaseline,
                mTextPaint);

        mTextPaint.setTextSize(mSubTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        float paddingX = mSubTextDrawHeight * NUM_TEXT_PADDING_TOP_SCALE;
        float mPaddingX = mMainTextDrawWidth / 2 + mSubTextDrawWidth / 2;
        // Half of each width puts the center-aligned suffix just past the right edge of the main
        // text.
        float x = centerX + mPaddingX;
        // The suffix's font top is set a quarter of the main height below the main text's top,
        // raised by a quarter of its own height; subtracting the negative font top turns that into
        // a baseline.
        float y = textBaseLine - mMainTextDrawHeight / 2 + mMainTextDrawHeight * NUM_TEXT_PADDING_TOP_SCALE - paddingX - mSubBaseline;
        canvas.drawText(mSubText, x, y, mTextPaint);
    }

    private void drawProgress(Canvas canvas) {
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        // A faint translucent full ring is drawn first as the track, then the color returns to
        // white for the arc.
        mProgressPaint.setColor(0x20000000);
        canvas.drawCircle(mCircleRectF.centerX(), mCircleRectF.centerY(), mCircleRadius + mStrokeWidth / 2f, mProgressPaint);
        mProgressPaint.setColor(Color.WHITE);

        // Starts at the top and sweeps clockwise 3.6 degrees per unit, so 25 covers a quarter
        // circle.
        canvas.drawArc(mCircleRectF, -90, mLocalProgress * (360f / 100f), false, mProgressPaint);
    }

    private void setMainProgressText(@NonNull String progressText) {
        // Unchanged text skips remeasuring; new text updates the width and height the suffix
        // position depends on.
        if (progressText == null || this.mMainText.equals(progressText)) {
            return;
        }

        mTextPaint.setTextSize(mMainTextSize);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mMainBaseline = (fontMetrics.top + fontMetrics.bottom) / 2;

        mMainTextDrawWidth = mTextPaint.measureText(progressText);
        mMainTextDrawHeight = fontMetrics.bottom - fontMetrics.top;

        this.mMainText = progressText;
    }

    private void setSubProgressText(@NonNull String progressText) {
        if (progressText == null || this.mSubText.equals(progressText)) {
            return;
        }
        mTextPaint.setTextSize(mSubTextSize);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mSubBaseline = fontMetrics.top;
        mSubTextDrawWidth = mTextPaint.measureText(progressText);
        mSubTextDrawHeight = fontMetrics.bottom - fontMetrics.top;

        this.mSubText = progressText;
    }

    private void setProgress(int progress) {
        // Out-of-range values are ignored, not clamped.
        if (progress < mMinProgress || progress > mMaxProgress) {
            return;
        }
        if (progress != mLocalProgress) {
            postInvalidate();
        }
        mLocalProgress = progress;
    }

    private void resetAnim(int progress, long duration) {
        // Cancelling first keeps two animators from both writing mLocalProgress.
        if (mValueAnimator != null) {
            if (mValueAnimator.isRunning()) {
                mValueAnimator.cancel();
            }
        }
        // Starting from the drawn value, possibly mid-way through a cancelled run, avoids a jump.
        mValueAnimator = ValueAnimator.ofFloat(mLocalProgress, progress);
        mValueAnimator.setDuration(duration);
        mValueAnimator.setInterpolator(new DecelerateInterpolator());
        mValueAnimator.setRepeatCount(0);

        mValueAnimator.addUpdateListener(
                new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        mLocalProgress = value;

                        // The text shows the truncated value, so 42.9 displays as 42.
                        setMainProgressText(String.valueOf((int)value));
                        invalidate();
                    }
                });
        mValueAnimator.start();
    }

    public void setProgressWithAnim(int progress) {
        // The equality test is against the float progress, so a target of 43 is not skipped while
        // an animation sits at 42.7.
        if (progress < mMinProgress || progress > mMaxProgress || progress == mLocalProgress) {
            return;
        }

        resetAnim(progress, 300L);
    }

    /**
     * Same checks as setProgressWithAnim, with the duration in milliseconds chosen by the caller.
     */
    public void setAutoProgressWithAnim(int progress, long duration) {
        if (progress < mMinProgress || progress > mMaxProgress || progress == mLocalProgress) {
            return;
        }
        resetAnim(progress, duration);
    }

    private int getProgress() {
        return (int) mLocalProgress;
    }
}
