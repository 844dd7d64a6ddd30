/*
 * Draws a downward chevron that, while animating, slides from the top of the padded area toward
 * the bottom and fades as it goes. start() creates a repeating ValueAnimator whose 0-to-1 value is
 * stored in mFraction, and each update triggers a redraw. onDraw derives the arrow's offset and
 * alpha from that fraction. stop() cancels the animator and redraws at fraction 0, and detaching
 * from the window calls stop().
 */
package com.galmevo.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 引导箭头: 向下的箭头, 动画时上下跳动并渐隐
 */
public class GuideArrowView extends View {
    private static final long ANIM_DURATION_MS = 1200;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mFraction;
    private ValueAnimator mAnimator;

    public GuideArrowView(Context context) {
        this(context, null);
    }

    public GuideArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_white));
    }

    public void start() {
        // Guard so repeated start() calls do not stack a second animator that also writes
        // mFraction.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(ANIM_DURATION_MS);
        // Each cycle restarts from 0, so the arrow jumps back to the top and becomes opaque again.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    public void stop() {
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        // Resetting the fraction leaves the arrow drawn at the top and fully opaque.
        mFraction = 0;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the infinite animator so it stops invalidating a view that is no longer
        // attached.
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The arrow is half the smaller content side tall; e.g. 48x96 content gives arrowH 24 and
        // a travel of 96-24 = 72 px at fraction 1.
        float arrowH = Math.min(w / 2f, h / 2f);
        float offset = (h - arrowH) * mFraction;
        float left = getPaddingLeft();
        float top = getPaddingTop() + offset;
        mPaint.setStrokeWidth(Math.max(2, w / 12f));
        // Alpha falls from 255 at fraction 0 to 255*0.3, about 76, at fraction 1.
        mPaint.setAlpha((int) (255 * (1 - mFraction * 0.7f)));
        mPath.reset();
        // The endpoints are inset by the stroke width so the round caps stay inside the content
        // width.
        mPath.moveTo(left + mPaint.getStrokeWidth(), top);
        mPath.lineTo(left + w / 2f, top + arrowH);
        mPath.lineTo(left + w - mPaint.getStrokeWidth(), top);
        canvas.drawPath(mPath, mPaint);
    }
}
