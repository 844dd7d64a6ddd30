package com.ixnezo.view;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Circular arc progress bar with progress text; progress changes can be animated.
 *
 */
public class CircleProgressView extends View {

    private static final boolean    DEBUG                   = false;
    private static final float      NUM_TEXT_PADDING_TOP_SCALE = 0.25F;

    private Paint mProgressPaint;
    private RectF mCircleRectF;
    private float mStrokeWidth = 12f;
    private float mCircleRadius = 62f;
    private int mMainTextSize = 45;
    private int mSubTextSize = 21;
    private String mMainText = "";
    private String mSubText = "";
    private int mMaxProgress = 100;
    private int mMinProgress = 0;
    private float mLocalProgress;
    private TextPaint mTextPaint;
    private float mMainTextDrawWidth; // 主进度文本的宽度
    private float mMainTextDrawHeight; // 主进度文本的高度
    private float mMainBaseline;
    private float mSubTextDrawWidth; // 副进度文本的宽度
    private float mSubTextDrawHeight; // 副进度文本的高度
    private float mSubBaseline;
    private ValueAnimator mValueAnimator; // 动画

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

    /**
     * Draw font controls and progress bars
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The ring box must exist before drawProgress reads it. Text is drawn first, so the ring
        // paints over it.
        initProgressSize(); // 计算进度圆环区域
        drawProgressText(canvas);
        drawProgress(canvas);
    }

    /**
     * Draw a progress bar
     *
     * @param canvas the canvas on which the background will be drawn
     */
    private void drawProgress(Canvas canvas) {
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        // Draw a translucent ring as the track behind the progress arc
        mProgressPaint.setColor(0x20000000);
        float floatRadius = mStrokeWidth / 2;
        // The box is twice the radius plus the stroke wide, so the arc's path also has radius r +
        // stroke/2. This track therefore lies exactly under the progress arc.
        canvas.drawCircle(mCircleRectF.centerX(), mCircleRectF.centerY(), (mCircleRadius + floatRadius), mProgressPaint);
        // Draw the progress bar progress
        mProgressPaint.setColor(Color.WHITE);
        // Starts at 12 o'clock (-90 degrees) and sweeps 3.6 degrees per unit, so progress 25 gives
        // 90 degrees and 100 a full circle.
        canvas.drawArc(mCircleRectF, -90, 3.6F * mLocalProgress, false, mProgressPaint);
    }


    /**
     * Draw progress text
     *
     * @param canvas the canvas on which the background will be drawn
     */
    private void drawProgressText(Canvas canvas) {
        float y = (float) canvas.getHeight() / 2;// 取控件垂直中心点
        float x = (float) canvas.getWidth() / 2;
        mTextPaint.setColor(Color.WHITE);

        // 绘制主进度字符串
        mTextPaint.setTextSize(mMainTextSize);
        mTextPaint.setTextAlign(Align.CENTER);
        // STROKE style also applies to the sub text drawn below with the same paint.
        mTextPaint.setStyle(Style.STROKE);
        canvas.drawText(mMainText, x, y - mMainBaseline, mTextPaint);

        // 绘制子进度字符串
        mTextPaint.setTextSize(mSubTextSize);
        mTextPaint.setTextAlign(Align.CENTER);
        // Places the sub text top at the main text top plus a quarter of the main height, raised
        // by a quarter of its own height. mSubBaseline is the font top, so subtracting it puts the
        // glyph top at that y.
        float subTextY = y - (mMainTextDrawHeight / 2);
        subTextY = subTextY + (mMainTextDrawHeight * NUM_TEXT_PADDING_TOP_SCALE);
        subTextY = subTextY - (mSubTextDrawHeight * NUM_TEXT_PADDING_TOP_SCALE);
        // Moves the sub text right by half of each width so it starts where the centered main text
        // ends.
        x = x + (mMainTextDrawWidth / 2) + (mSubTextDrawWidth / 2);
        canvas.drawText(mSubText, x, subTextY - mSubBaseline, mTextPaint);
    }

    /**
     * Gets the current progress
     *
     * @return current progress
     */
    @SuppressWarnings("unused")
    private int getProgress() {
        return (int) mLocalProgress;
    }

    private void init(Context context, AttributeSet attrs) {
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG); // 可设置抗锯齿
        mTextPaint.setColor(Color.WHITE); // 设置字体颜色

        float mDensity = context.getResources().getDisplayMetrics().density;
        // Defaults are in dp and are converted to pixels once. At density 3 the stroke becomes 36
        // px, the radius 186 px and the text sizes 135 and 63 px.
        mStrokeWidth = mStrokeWidth * mDensity;
        mCircleRadius = mCircleRadius * mDensity;
        mMainTextSize = Math.round(mMainTextSize * mDensity);
        mSubTextSize = Math.round(mSubTextSize * mDensity);
        setMainProgressText("10"); // 设置主进度字体
        setSubProgressText("%");  // 设置子进度字体

        initProgressPaint();
    }

    /**
     * Sets the properties of {@code mProgressPaint}
     */
    private void initProgressPaint() {

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStrokeWidth(mStrokeWidth);
        mProgressPaint.setColor(Color.WHITE);
        mProgressPaint.setStyle(Style.STROKE);
        mProgressPaint.setStrokeCap(Cap.ROUND);
    }

    /**
     * Initialize the progress and viewable area for painting
     */
    private void initProgressSize() {
        // Recomputed on each draw from the measured size, so later size changes move the ring
        // with the text. At density 2 the box is 2*124 + 24 = 272 px.
        if (mCircleRectF == null) {
            mCircleRectF = new RectF();
        }
        float progressWidth = (mCircleRadius * 2F) + mStrokeWidth;
        mCircleRectF.left = (getMeasuredWidth() - progressWidth) * 0.5F;
        mCircleRectF.top = (getMeasuredHeight() - progressWidth) * 0.5F;
        mCircleRectF.right = mCircleRectF.left + progressWidth;
        mCircleRectF.bottom = mCircleRectF.top + progressWidth;
    }

    private void resetAnim(int progress, long duration) {
        // Cancelling first keeps two animators from writing the progress at once. The new one
        // starts from the current value, which may be mid-animation.
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
        // 定义一个属性动画, 值从当前进度, 到目标进度
        mValueAnimator = ValueAnimator.ofFloat(mLocalProgress, progress);
        mValueAnimator.setDuration(duration);
        mValueAnimator.setInterpolator(new DecelerateInterpolator()); // 非线性动画
        mValueAnimator.setRepeatCount(0); // 永不重复
        mValueAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float val = (Float) animation.getAnimatedValue();
                mLocalProgress = val;
                // The text shows the integer part, so 37.8 reads "37".
                setMainProgressText(String.valueOf((int) val));
                // 重绘UI部分
                invalidate();
            }
        });
        mValueAnimator.start();
    }

    /**
     * Set the main progress string
     *
     * @param progressTextStr progressTextStr
     */
    private void setMainProgressText(@NonNull String progressTextStr) {
        // Because the initial text is empty, the first call always measures. Equal text skips
        // re-measuring.
        if (progressTextStr != null && !mMainText.equals(progressTextStr)) {
            mTextPaint.setTextSize(mMainTextSize);
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            // Half of top plus bottom is the offset from the baseline to the glyph box center.
            // Subtracting it from the view center centers the main text vertically.
            mMainBaseline = (fontMetrics.top + fontMetrics.bottom) / 2;
            mMainTextDrawWidth = mTextPaint.measureText(progressTextStr);
            mMainTextDrawHeight = (fontMetrics.bottom - fontMetrics.top);
            mMainText = progressTextStr;
        }
    }

    /**
     * Set current progress
     *
     * @param progress current progress
     */
    private void setProgress(int progress) {
        if (progress >= mMinProgress && progress <= mMaxProgress) {
            if (progress != mLocalProgress) {
                // postInvalidate allows calls from a non-UI thread. Unlike the animated setters,
                // this does not update the main text.
                postInvalidate(); // if changed, update UI
            }
            mLocalProgress = progress;
        }
    }

    /**
     * Set the sub-progress string
     *
     * @param progressTextStr progressTextStr
     */
    private void setSubProgressText(@NonNull String progressTextStr) {
        if (progressTextStr != null && !mSubText.equals(progressTextStr)) {
            mTextPaint.setTextSize(mSubTextSize);
            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            mSubBaseline = fontMetrics.top;
            mSubTextDrawWidth = mTextPaint.measureText(progressTextStr);
            mSubTextDrawHeight = (fontMetrics.bottom - fontMetrics.top);
            mSubText = progressTextStr;
        }
    }

    /**
     * Set the current progress bar progress with an animation of the given duration in milliseconds
     *
     * @param progress current progress
     */
    public void setAutoProgressWithAnim(int progress, long duration) {
        // Out-of-range targets and the current value are ignored without notice. The main text
        // changes only through the animation.
        if (progress >= mMinProgress && progress <= mMaxProgress && progress != mLocalProgress) {
            resetAnim(progress, duration);
        }
    }

    /**
     * Set the current progress bar progress, and have the animation effect, default duration is 300ms
     *
     * @param progress current progress
     */
    public void setProgressWithAnim(int progress) {
        if (progress >= mMinProgress && progress <= mMaxProgress && progress != mLocalProgress) {
            resetAnim(progress, 300L);
        }
    }
}
