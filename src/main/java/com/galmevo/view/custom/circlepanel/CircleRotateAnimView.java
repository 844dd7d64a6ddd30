/*
 * Draws a translucent disc with a drawable over it, and on top a ring whose sweep gradient fades
 * from clear to the animation color, ending at a solid dot. A Runnable re-posts itself on the
 * view's handler, adding 0.5° every 10 ms; after a full lap it waits 3 s and restarts from 0.
 * onDraw eases the raw angle with an accelerate-decelerate curve before rotating the canvas. The
 * view measures itself as a square of the smaller spec size, and all radii are fractions of that
 * side. The loop runs only after startRotateAnim or setShowAnim(true), and detaching from the
 * window removes it.
 */
package com.galmevo.view.custom.circlepanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.galmevo.base.R;

/**
 *
 * 一个带动画的彩色背景，
 * 各直径大小的比例({@code xxBackgroundRadiusScale}、{@code xxRadiusScale}等)属性
 * 暂时没有提供设计指定参数的方法。
 *
 */
public class CircleRotateAnimView extends View {
    /** 每次刷新画面的延时 */
    private final int POST_REFRESH_DELAY = 10;
    /** 停止一圈后的等待时间 */
    private final int POST_REFRESH_STOP_SPACE = 3000;
    /** 每次增加的角度 */
    private final float ROTATE_ANGLE_SPACE = 0.5f;
    /** 控件大小 */
    private int mWidth, mHeight;
    /** 底色 */
    private int mAlphaColor = 0x1a000000;
    /** 动画的颜色 */
    private int mAnimShaderColor = 0xffff0000;
    /** 是否展示动画 */
    private boolean mShowAnim = true;
    /** 动画的宽度 */
    private int mAnimStrokeWidth = 2;
    /** 动画头部的大小 */
    private int mAnimStrokeHeaderRadius = 2;

    /** 最大面积和控件高的比例 */
    private float mDrawChildAreaScale = 0.8921f;
    /** alpha背景的直径和控件高的比例 */
    private float mAlphaBackgroundRadiusScale = 0.424f;
    /** alpha背景上面透明部分直径和控件高的比例 */
    private float mDrawableAlphaRadiusScale = 0.4793f;
    /** 执行跑马灯动画直径和控件高的比例 */
    private float mAnimRadiusScale = 0.495f;

    /** alpha背景上面的透明部分 */
    private Drawable mPanelAlpha;
    /**
     * Half the side of the square bounds given to mPanelAlpha.
     */
    private int mDrawableAlphaRadius;
    /** alpha背景的半径 */
    private int mAlphaBackgroundRadius;
    /** 跑马灯的半径 */
    private int mAnimRadius;

    /** 画alpha部分背景的画笔 */
    private Paint mBgPaint;
    /** 画跑马灯的画笔 */
    private Paint mAnimPaint;
    /**
     * Fills the dot at the leading end of the ring with the solid animation color.
     */
    private Paint mAnimHeaderPaint;

    /** 当前旋转的角度 */
    private float mRoundAngle = 0;
    /** 构建渲染器的Matrix */
    private Matrix mShaderMatrix;
    /** 差值器 */
    private Interpolator mInterpolator;
    /** 循环刷新旋转角度的任务 */
    private Runnable mRoundAnimRunnable = new Runnable() {

        @Override
        public void run() {
            // One lap takes 720 ticks, so at least about 7.2 s plus frame delays.
            mRoundAngle += ROTATE_ANGLE_SPACE;
            invalidate();

            // Resetting to 0 after the last tick causes no jump, because 360° and 0° give the same
            // rotation.
            if (mRoundAngle >= 360) {
                postDelayed(this, POST_REFRESH_STOP_SPACE);
                mRoundAngle = 0;
            } else {
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    public CircleRotateAnimView(Context context) {
        this(context, null);
    }

    public CircleRotateAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleRotateAnimView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /** 通过传入的color来构建颜色动画 */
    private Shader buildAnimShader(int avgColor) {
        mShaderMatrix.reset();
        // Sweep gradients start on the positive x axis. Rotating by −90° moves the start to the
        // top, so the opaque end meets the top, where the head dot is drawn.
        mShaderMatrix.setRotate(-90);
        // Stops fall at 0, 1/3, 2/3 and 1 of the sweep. The first two thirds are clear, then comes
        // the color with its alpha bits masked by 0x88 (an opaque color gets alpha 0x88), then the
        // full color.
        int colors[] = {0x00ffffff, 0x00ffffff, avgColor & 0x88ffffff, avgColor};
        // 扫描渐变，以色环中心坐标({0,0})为中心
        Shader shader = new SweepGradient(0, 0, colors, null);
        shader.setLocalMatrix(mShaderMatrix);
        return shader;
    }

    /** 画alpha背景和透明部分 */
    private void drawBackground(Canvas canvas) {
        canvas.save();
        // Moving the origin to the center lets the disc, the drawable bounds and the shader all
        // use center-relative coordinates.
        canvas.translate(mWidth / 2, mHeight / 2);
        // 画背景
        mBgPaint.setColor(mAlphaColor);
        mPanelAlpha.setBounds(-mDrawableAlphaRadius, -mDrawableAlphaRadius,
                mDrawableAlphaRadius, mDrawableAlphaRadius);
        // The disc is drawn first and the drawable second, so the drawable covers the disc; its
        // radius ratio of 0.4793 exceeds the disc's 0.424.
        canvas.drawCircle(0, 0, mAlphaBackgroundRadius, mBgPaint);
        mPanelAlpha.draw(canvas);
        canvas.restore();
    }

    /** 画一个圈的显示 */
    private void drawRoundAnim(Canvas canvas) {

        // Lap progress goes through the interpolator and back to degrees: e.g. raw 90° → 0.25 →
        // about 0.146 → about 52.7°. So the ring starts slow, speeds up mid-lap and slows before
        // the pause.
        float angle = mRoundAngle / 360f;
        float t = mInterpolator.getInterpolation(angle);
        angle = t * 360;

        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        // A positive rotation turns clockwise on screen, carrying the head dot, which starts at
        // the top.
        canvas.rotate(angle);
        canvas.drawCircle(0, 0, mAnimRadius, mAnimPaint);
        canvas.drawCircle(0, -mAnimRadius, mAnimStrokeHeaderRadius, mAnimHeaderPaint);
        canvas.restore();
    }

    /** 通过控件大小初始化各种大小参数 */
    private void initViewSizeParam() {
        // Skipped until onMeasure has set a non-zero side.
        if (mWidth != 0 && mHeight != 0) {
            // Half the stroke is subtracted so the stroke's outer edge stays at 0.495·side; e.g. a
            // side of 400 at density 2 gives 198 − 2 = 196.
            mAnimRadius = (int) (mHeight * mAnimRadiusScale)
                    - mAnimStrokeWidth / 2;
            mAlphaBackgroundRadius = (int) (mAlphaBackgroundRadiusScale * mHeight);
            mDrawableAlphaRadius = (int) (mDrawableAlphaRadiusScale * mHeight);
        }
    }

    private void init(Context context) {
        mInterpolator = new AccelerateDecelerateInterpolator();
        mShaderMatrix = new Matrix();
        /** alpha背景上面的透明部分 */
        mPanelAlpha = getResources().getDrawable(R.drawable.bsvw_tcm_circle_panel_alpha);

        mAnimPaint = new Paint();
        mAnimPaint.setAntiAlias(true);
        mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
        mAnimPaint.setStyle(Paint.Style.STROKE);

        mAnimHeaderPaint = new Paint();
        mAnimHeaderPaint.setAntiAlias(true);
        mAnimHeaderPaint.setStyle(Paint.Style.FILL);
        mAnimHeaderPaint.setColor(mAnimShaderColor);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);

        float density = getResources().getDisplayMetrics().density;
        // Converts dp to px; e.g. density 3 turns 2 into 6. This runs in the constructor, so
        // initViewSizeParam already sees pixel widths.
        mAnimStrokeWidth = Math.round(mAnimStrokeWidth * density);
        mAnimStrokeHeaderRadius = Math.round(mAnimStrokeHeaderRadius * density);
        mAnimPaint.setStrokeWidth(mAnimStrokeWidth); // 这里修改线宽
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending tick, so the loop stops posting once the view is detached.
        stopRotateAnim();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        if (mShowAnim) {
            drawRoundAnim(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Spec sizes are used whatever the measure mode, and the smaller one becomes both sides;
        // e.g. 600×400 gives 400×400.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Radii are recomputed only when the side changes.
        if (mWidth == 0 || mHeight == 0 || mWidth != width || mHeight != height) {
            mWidth = Math.min(width, height);
            mHeight =  Math.min(width, height);
            // 初始化一些参数
            initViewSizeParam();
        }
        setMeasuredDimension(mWidth, mHeight);
    }

    /** 设置动画的颜色 */
    public void setAnimColor(int animColor) {
        mAnimShaderColor = animColor;
        mAnimHeaderPaint.setColor(animColor);
        // The shader bakes in the color, so it has to be rebuilt.
        mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
        invalidate();
    }

    /**
     * 设置是否显示动画部分
     *
     * @param show
     *            是否显示
     */
    public void setShowAnim(boolean show) {
        mShowAnim = show;
        if (mShowAnim) {
            startRotateAnim();
        } else {
            stopRotateAnim();
        }
        // Redrawing when hiding makes the ring disappear even though no tick is pending.
        invalidate();
    }

    /**
     * 开始播放旋转动画，会先停止正在进行的动画
     */
    public void startRotateAnim() {
        // Removing first keeps a single Runnable chain, so repeated calls do not speed up the
        // rotation. The angle is not reset, so the ring resumes where it stopped.
        stopRotateAnim();
        postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
    }

    /**
     * 停止播放旋转动画
     */
    public void stopRotateAnim() {
        removeCallbacks(mRoundAnimRunnable);
    }
}
