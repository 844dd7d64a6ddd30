/*
 * Animates rings spreading out from the centre of the padded area. Eight Ring objects each run
 * their own looping 0-to-1 animator, started one second apart. Every update invalidates the view,
 * and onDraw then paints each running ring with a radius, stroke width and fading colour taken
 * from its progress. The drawing rectangle and maximum radius are computed on the first draw that
 * has a measured size. startAnim and stopAnim switch the shared mStarting flag, and window attach
 * and detach restart or cancel the animators to match it.
 */
package com.galmevo.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.galmevo.base.ui.theme.Colors;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩散圆环动画view
 */
public class DrawRingView extends View {
    /*** 当前绘制的圆环颜色 */
    private int mRingColor;
    /*** 扩散圆环的宽度 最小宽度范围 */
    private float mMinStroke = 6;
    /*** 扩散圆环的宽度 最大宽度范围 */
    private float mRangStroke = 12;

    /*** 扩散圆环的集合 */
    private List<Ring> rings = new ArrayList<>();

    /**
     * Cleared after the first successful layout computation, so the rectangle and radius are not
     * recomputed for later size changes.
     */
    private boolean mNeedRelayout = true;

    /*** 扩散圆环绘制区域 */
    private Rect mRectView;
    /*** 扩散圆环最大半径 */
    private float mMaxRad;
    /*** 扩散圆环动画是否已开始 */
    private boolean mStarting;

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

    /** 设置扩散圆环颜色 */
    public void setRingColor(@ColorInt int color) {
        mRingColor = color;
    }

    /** 初始化扩散圆环及其动画 */
    private void init() {
        mRingColor = Color.RED;
        // Converts the dp defaults to pixels; at density 2 the stroke grows from 12 px to 36 px.
        float density = getResources().getDisplayMetrics().density;
        mRangStroke = Math.round(mRangStroke * density);
        mMinStroke = Math.round(mMinStroke * density);

        int count = 8;
        for (int i = 0; i < count; i++) {
            // Delays run from 0 to 7 s against an 8 s period, so once all have started the eight
            // rings are spread evenly over each cycle.
            Ring ring = new Ring(1000L * i, 1000 * 8L);
            rings.add(ring);
        }
    }

    private void initLayout() {
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        // Waits until the view has been measured to a non-zero size.
        if(!mNeedRelayout || w == 0 || h == 0) {
            return;
        }


        mNeedRelayout = false;
        mRectView = new Rect();
        mRectView.set(getPaddingLeft(), getPaddingTop(),
                w-getPaddingRight(), h-getPaddingBottom());

        //计算扩散圆环的最大半径
        float lT = (float) Math.hypot(mRectView.centerX(), mRectView.centerY());
        float rT = (float) Math.hypot(w - mRectView.centerX(), h - mRectView.centerY());
        mMaxRad = Math.max(lT, rT);

        initAnimator();
    }

    private void initAnimator() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initLayout();

        // When stopped nothing is drawn, so the invalidate in stopAnim clears the rings from the
        // screen.
        if (!mStarting) {
            return;
        }

        // 绘制扩散圆环
        for (Ring ring : rings) {
            ring.draw(canvas);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Animators cancelled on detach are started again on reattach if the animation is still
        // meant to run.
        if (mStarting) {
            for (Ring ring : rings) {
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

    /*** 扩散圆环的动画对象 */
    private class Ring {
        private ValueAnimator animator;
        /*** 扩散圆环的当前位置相对扩散半径的百分比 */
        private float animFac;
        /** 绘制扩散圆环的画笔 */
        private Paint paint;

        public Ring(long delay, long duration) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            animator = ValueAnimator.ofFloat(0, 1);
            animator.setDuration(duration);
            // Rings move quickly at first and slow down as they near the edge.
            animator.setInterpolator(new DecelerateInterpolator(2));
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animFac = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            // The delay applies only before the first run, not between repeats.
            animator.setStartDelay(delay);
        }

        private int getDrawColor() {
            // The alpha factor falls from 0.8 at the centre to 0 at full radius.
            return Colors.alphaColor(0.8f * (1 - animFac), mRingColor);
        }

        private float getDrawRad() {
            return animFac * mMaxRad;
        }

        private float getDrawStrokeWidth() {
            return mMinStroke + mRangStroke * animFac;
        }

        public void draw(Canvas canvas) {
            // A ring still waiting out its start delay is not running yet and is skipped.
            if (!animator.isRunning()) {
                return;
            }

            paint.setStrokeWidth(getDrawStrokeWidth());
            paint.setColor(getDrawColor());
            canvas.drawCircle(mRectView.centerX(), mRectView.centerY(), getDrawRad(), paint);
        }
    }

    /*** 停止扩散圆环动画，一般页面不可见时调用 */
    public void stopAnim() {
        mStarting = false;
        for (Ring ring : rings) {
            ring.animator.cancel();
        }
        invalidate();
    }

    /*** 开始扩散圆环动画 */
    public void startAnim() {
        // Repeated calls are ignored, so animators are not restarted mid-cycle.
        if (mStarting) {
            return;
        }
        mStarting = true;
        for (Ring ring : rings) {
            ring.animator.start();
        }
    }
}
