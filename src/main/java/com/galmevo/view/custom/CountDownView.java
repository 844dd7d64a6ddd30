/*
 * Draws a countdown ring. setCountdownTime sets the total seconds, and startCountDown runs a
 * linear ValueAnimator from 1 to 0 over that many seconds, storing each frame's fraction in
 * mRemain and redrawing. onDraw draws a pale full ring, the remaining arc from the top, and the
 * remaining seconds rounded up. The animator is cancelled on detach.
 */
package com.galmevo.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 倒计时圆环: 中间显示剩余秒数, 外圈随时间减少
 */
public class CountDownView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Read once at start for the duration and on every draw for the number shown.
     */
    private int mCountdownTime;
    /** 剩余比例, 1到0 */
    private float mRemain = 1f;
    private ValueAnimator mAnimator;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param seconds 倒计时秒数
     */
    public void setCountdownTime(int seconds) {
        mCountdownTime = seconds;
        invalidate();
    }

    public void startCountDown() {
        // Restarting cancels the old animator, so two animators never write mRemain at once.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(1f, 0f);
        // A seconds value of 0 gives a zero-length animation, and changing the time after start
        // changes the number shown but not the running duration.
        mAnimator.setDuration(mCountdownTime * 1000L);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRemain = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        // The stroke is 1/12 of the square, and the rect is inset by half a stroke so the ring
        // stays inside the bounds.
        float stroke = size / 12;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mRect.set(left + stroke / 2, top + stroke / 2, left + size - stroke / 2, top + size - stroke / 2);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_white_40));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_main));
        // The sweep starts at −90° (the top) and runs clockwise, so an mRemain of 0.5 draws half
        // the ring.
        canvas.drawArc(mRect, -90, 360 * mRemain, false, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_white));
        mPaint.setTextSize(size / 3);
        mPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Rounding up keeps the starting number until a whole second has passed: 10 s at mRemain
        // 0.95 is 9.5, shown as 10, and 0 shows only at the end.
        String text = String.valueOf((int) Math.ceil(mCountdownTime * mRemain));
        // Subtracting half of ascent plus descent centers the glyphs vertically on the ring's
        // center.
        canvas.drawText(text, mRect.centerX(), mRect.centerY() - (fm.ascent + fm.descent) / 2, mPaint);
    }
}
