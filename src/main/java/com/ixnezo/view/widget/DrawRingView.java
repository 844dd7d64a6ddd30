/*
 * Draws concentric rings centred in the padded area, each growing outward from the centre while it
 * thickens and fades. Each ring owns a looping ValueAnimator whose value, from 0 to 1, sets that
 * ring's radius, stroke width and alpha. Every update invalidates the view, and onDraw paints only
 * the rings whose animators are running. All rings share the view's colour, maximum radius and
 * stroke sizes. startAnim and stopAnim turn drawing on and off, while attaching to or detaching
 * from the window resumes or cancels the animators.
 */
package com.ixnezo.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.galmevo.base.ui.theme.Colors;

import java.util.ArrayList;
import java.util.List;

/**
 * 由多个同心圆环组成、由中心向外扩散并渐次消失的动画
 */

public class DrawRingView extends View {

    /**
     * Stroke sizes start in dp and are converted to pixels in init; a ring's stroke grows from
     * mMinStroke to mMinStroke + mRangStroke.
     */
    private float mMinStroke = 6;
    private float mRangStroke = 12;

    private List<Ring> rings = new ArrayList<>();
    private Rect mRectView = new Rect();
    private float mMaxRad;
    /**
     * Stays true until a measured size yields a padded area with nonzero width and height, so
     * bounds and radius are recomputed on every draw until then.
     */
    private boolean mNeedRelayout = true;
    private boolean mStarting;
    private int mRingColor = Color.RED;


    public DrawRingView(Context context) {
        this(context, null);
    }

    public DrawRingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {

        float density = getResources().getDisplayMetrics().density;
        // Rounded to whole pixels; for example, 12 dp at density 3 gives 36 px.
        mRangStroke = Math.round(mRangStroke * density);
        mMinStroke = Math.round(mMinStroke * density);

        // 圆环扩散的总时间，以及不同圆环的扩散启动延迟，可根据需要调节
        final int ring_count = 8;
        final long ring_duration = 8000;
        final long ring_delay = 1000;

        // Ring i waits i seconds before its first run and then repeats every 8 s, so once all have
        // started a new ring leaves the centre each second.
        for (int i = 0; i < ring_count; i ++) {
            long startDelay = ring_delay * i;
            rings.add(new Ring(startDelay, ring_duration));
        }
    }

    private void initLayout() {
        final int w = getMeasuredWidth();
        final int h = getMeasuredHeight();

        if (mNeedRelayout && w != 0 && h != 0) {
            mRectView.set(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
            mNeedRelayout = mRectView.width() == 0 || mRectView.height() == 0;

            // Takes the larger distance from the padded centre to the view's top-left or
            // bottom-right corner; a 200x100 view with no padding has its centre at (100, 50),
            // giving about 111.8 for both.
            float rad1 = (float) Math.hypot(mRectView.centerX(), mRectView.centerY());
            float rad2 = (float) Math.hypot(w - mRectView.centerX(), h - mRectView.centerY());
            mMaxRad = Math.max(rad1, rad2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Bounds are checked on every draw, even while stopped, so they are ready by the first
        // animated frame.
        initLayout();

        if (!mStarting) {
            return;
        }

        for (Ring ring : rings) {
            ring.draw(canvas);
        }
    }

    public void setRingColor(int color) {
        mRingColor = color;
    }


    public void startAnim() {
        // The flag is set before the animators start so that their first updates are drawn.
        mStarting = true;
        for (Ring ring : rings) {
            ring.animator.start();
        }
    }


    public void stopAnim() {
        mStarting = false;
        for (Ring ring : rings) {
            ring.animator.cancel();
        }
        // One more draw with the flag cleared returns early from onDraw, which wipes the rings
        // left from the last frame.
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mStarting) {
            for (Ring ring : rings) {
                // Only animators not already started are started again; after a detach has
                // cancelled them, all of them restart with their initial delays.
                if (!ring.animator.isStarted()) {
                    ring.animator.start();
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        for (Ring ring : rings) {
            ring.animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private class Ring {

        private Paint paint;
        private float animFac;

        private ValueAnimator animator;

        public Ring(long startDelay, long duration) {

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);

            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.setInterpolator(new DecelerateInterpolator(2.0f));
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Stores the decelerated fraction for drawing, so rings move quickly near the
                    // centre and slow down toward the edge.
                    animFac = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });

            animator.setStartDelay(startDelay);
        }

        private int getDrawColor() {
            // 颜色渐变
            float alpha = 0.8f * (1.0f - animFac);
            return Colors.alphaColor(alpha, mRingColor);
        }

        private float getDrawRad() {
            // 位置渐变
            return animFac * mMaxRad;
        }

        private float getDrawStrokeWidth() {
            // 尺寸渐变
            return mMinStroke + animFac * mRangStroke;
        }

        public void draw(Canvas canvas) {
            // A ring still waiting out its start delay is not running, so it is skipped.
            if (animator.isRunning()) {
                paint.setStrokeWidth(getDrawStrokeWidth());
                paint.setColor(getDrawColor());
                canvas.drawCircle(mRectView.centerX(), mRectView.centerY(), getDrawRad(), paint);
            }
        }
    }
}
