/*
 * Draws a circle filled below a moving two-layer wave, with a translucent ring on top. It redraws
 * every animation frame while animation is on. onSizeChanged derives all geometry from the view
 * size: circle and ring radii, the y band the wave moves in, ω, the per-draw phase step and the
 * vertical gradient shader. Each onDraw calls drawWave, which advances the shared phase mWaveMove
 * through getWavePath, rebuilds both paths and composites them into the circle on an offscreen
 * layer; drawShadowRing then strokes the ring. The ValueAnimator is only a frame clock whose
 * listener calls invalidate; setShowAnim(true), or attaching while isShowAnim is set, starts it,
 * and setShowAnim(false) or detaching cancels it.
 */
package com.galmevo.view.custom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * ********************************************************
 *             带动画的波浪球View
 *  注意只有设置过setShowAnim(true)属性后, 才开始播放动画.
 * ********************************************************
 */
public class CircleWaveView extends View {
    /** 波浪高波点的高度比例 */
    private static final float WAVE_HIGH_RATE = 0.3f;
    /** 波浪低波点的高度比例 */
    private static final float WAVE_LOW_RATE = 0.1363f;
    /**
     * X轴步长, 值越小绘制的越精细,
     * 同样的相对性能消耗也越大
     */
    private static final int X_STEP = 10;
    /** 波浪高度默认比例 */
    private static final int DEF_HEIGHT_PERCENT = 50;
    /** 波浪高波默认比例 */
    private static final int DEF_WAVE_H_PERCENT = 3;
    /** 波浪移动速度默认比例 */
    private static final int DEF_SPEED_PERCENT = 5;
    /** 波浪宽度默认比例(进度) */
    private static final int DEF_OMEGA_PERCENT = 10;
    /** 刷新间隔(毫秒) */
    private static final int POST_REFRESH_DELAY = 16;
    /** 波浪球默认的阴影半透明值 */
    private static final int DEF_SHADOW_ALPHA = 50;
    /**
     * Default gradient pair for mWaveColor2; init replaces it with theme colors during
     * construction, so these values are overwritten before any draw.
     */
    private static final int[] GRADIENT_COLORS = {0xff9622f9, 0xff6435ce};
    /**
     * 波浪颜色1, 未设置时的默认值,<br/>
     * 波浪颜色2, 未设置时默认渐变色
     */
    private int mWaveColor1 = 0xccffd200, mWaveColor2[] = GRADIENT_COLORS;
    /** 宿主总宽度, 总高度 */
    private int mWidth, mHeight;
    /** 背景圆半径 */
    private int mBgRadius;
    /** 高光圈半径 */
    private int mShadowRingRadius;
    /**
     * Holds a dp value until init converts it with dp2px; from then on it is the ring's stroke
     * width in px, also used to inset mShadowRingRadius.
     */
    private int mShadowRingWidth = 8;
    /** 高光圈颜色, 注意绘制时必须设置为空心画笔 */
    private int mShadowRingColor;
    /** 正弦余弦公式中常量ω的大小 */
    private float mOmega;
    /** 波浪高度(单位px, 余弦x轴上下摆动幅度),
     * double型更精确的控制波浪球上各点位置 */
    private double mWaveHeight;
    /** 波浪高波点的y坐标值 */
    private float mWaveHigh;
    /** 波浪低波点的y坐标值 */
    private float mWaveLow;
    /** 波浪每次刷新的移动量 */
    private float mMoveSpeed;
    /**
     * 波浪的移动因子, 用来模拟波浪的移动(余弦x轴上下偏移量),
     * 因为波浪的移动本质还是静态波的依次改变
     */
    private float mWaveMove = 0;
    /** 波浪在y轴上的偏移量(单位px) */
    private float mHeightOffset = 0;
    /** 背景画笔, 可填充颜色 */
    private Paint mWavePaint;
    /** 波浪背景阴影画笔, 圆环效果 */
    private Paint mShadowPaint;
    /** 用于填充颜色的波浪路径 */
    private Path mWavePath1;
    /** 随着波浪颜色渐变的路径 */
    private Path mWavePath2;
    /**
     * Vertical gradient spanning mWaveHigh to mWaveLow, built from mWaveColor2 in onSizeChanged;
     * null until the first size change.
     */
    private Shader mWaveShader;
    /**
     * SRC_ATOP paints the wave paths only where the white circle already has pixels in the layer,
     * which clips both waves to the circle.
     */
    private PorterDuffXfermode mMode;
    /** 是否显示动画 */
    private boolean isShowAnim;
    /**
     * Its animated value is never read; it only calls invalidate on each frame, repeating until
     * cancelled.
     */
    private ValueAnimator mAnimator;

    public CircleWaveView(Context context) {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        init(context);
    }


    /**
     * 绘制高光光环
     * @param canvas 画布
     */
    private void drawShadowRing(Canvas canvas) {
        // Drawn after drawWave has restored its layer, so the stroked ring sits above the waves
        // and is not subject to SRC_ATOP.
        canvas.drawCircle(mWidth/2, mHeight/2, mShadowRingRadius, mShadowPaint);
    }


    /**
     * 绘制波浪线
     * @param canvas 画布
     */
    private void drawWave(Canvas canvas) {
        // The offscreen layer gives SRC_ATOP a destination that holds only the white circle;
        // restoreToCount then composites the clipped result onto the view.
        int layCount = canvas.saveLayer(null,null,31);
        mWavePaint.setColor(0xffffffff);
        // Drawn first and opaque because it is the destination the later SRC_ATOP draws keep to;
        // its white stays visible above the waves.
        canvas.drawCircle(mWidth/2,mHeight/2,mBgRadius, mWavePaint);

        // Advances the phase and rebuilds both paths, so each draw moves the wave one step,
        // whatever triggered the draw.
        getWavePath();
        mWavePaint.setXfermode(mMode);
        mWavePaint.setShader(mWaveShader);
        canvas.drawPath(mWavePath2, mWavePaint);

        // The shader is cleared so the plain color applies; the xfermode is still SRC_ATOP, so
        // path 1 is also clipped and is painted over path 2.
        mWavePaint.setShader(null);
        mWavePaint.setColor(mWaveColor1);
        canvas.drawPath(mWavePath1, mWavePaint);
        // Reset so the shared paint carries no xfermode into the next draw.
        mWavePaint.setXfermode(null);
        canvas.restoreToCount(layCount);
    }

    /**
     * 获取波浪的轨迹
     */
    private void getWavePath() {
        // mWaveMove grows by the speed on every draw and goes straight into sin/cos. At speed
        // 0.025, 100 draws give phase 2.5 for path 1 and 4.25 for path 2.
        mWaveMove += mMoveSpeed;
        if (null == mWavePath2) {
            mWavePath2 = new Path();
        }
        if (null == mWavePath1) {
            mWavePath1 = new Path();
        }
        mWavePath2.reset();
        // Both paths start at the bottom-left corner and later close through the bottom-right
        // corner, so each fills the area under its wave.
        mWavePath2.moveTo(0, mHeight);
        mWavePath1.reset();
        mWavePath1.moveTo(0, mHeight);

        for (float i = 0; i <= mWidth; ) {
            // Path 2 uses cosine and a 1.7 times faster phase, so the two waves drift apart.
            // Adding mWaveHeight shifts the curve to 0..2A, and mHeightOffset moves it down. With
            // A≈24.6 and offset 210, y stays between 210 and 259.1.
            double w1 = Math.cos(mOmega * i + mWaveMove * 1.7f) * mWaveHeight + mWaveHeight;
            float y2 = (float) (w1) + mHeightOffset;
            mWavePath2.lineTo(i, y2);
            double w = Math.sin(mOmega * i + mWaveMove) * mWaveHeight + mWaveHeight;
            float y = (float) (w) + mHeightOffset;
            mWavePath1.lineTo(i, y);
            // Samples every X_STEP px. For width 305 it samples 0, 10, …, 300, then the check
            // below adds x=305 so the fill reaches the right edge.
            i += X_STEP;
            // 最后一步超出宽度时, 补上右边界上的点
            if (i > mWidth) {
                w1 = Math.cos(mOmega * mWidth + mWaveMove * 1.7f) * mWaveHeight + mWaveHeight;
                y2 = (float) (w1) + mHeightOffset;
                mWavePath2.lineTo(mWidth, y2);

                w = Math.sin(mOmega * mWidth + mWaveMove) * mWaveHeight + mWaveHeight;
                y = (float) (w) + mHeightOffset;
                mWavePath1.lineTo(mWidth, y);
            }
        }
        mWavePath2.lineTo(mWidth, mHeight);
        mWavePath1.lineTo(mWidth, mHeight);
        mWavePath1.close();
        mWavePath2.close();
    }

    private void init(Context ctx) {
        int oriColor = ThemeManager.getColor(R.color.comm_main);
        mShadowRingWidth = SysUtils.Dimen.dp2px(ctx, mShadowRingWidth);
        // Ring color is the theme main color with its alpha replaced by DEF_SHADOW_ALPHA.
        mShadowRingColor = Color.argb(DEF_SHADOW_ALPHA, Color.red(oriColor), Color.green(oriColor), Color.blue(oriColor));
        mWaveColor1 = ThemeManager.getColor(R.color.bsvw_stat_wave1);
        mWaveColor2 = new int[]{ThemeManager.getColor(R.color.bsvw_stat_wave2_high),
                ThemeManager.getColor(R.color.bsvw_stat_wave2_low)};

        mWavePaint = new Paint();
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setAntiAlias(true);

        mShadowPaint = new Paint();
        mShadowPaint.setColor(mShadowRingColor);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setStrokeWidth(mShadowRingWidth);
        mShadowPaint.setAntiAlias(true);

        // Linear, endlessly repeating; only the per-frame update callback matters.
        mAnimator = ValueAnimator.ofFloat(0, 1f);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                invalidate();
            }
        });
        // Leaves the animator idle; it only runs after setShowAnim(true), or after an attach while
        // isShowAnim is set.
        mAnimator.cancel();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes after reattach, because onDetachedFromWindow cancels the animator but keeps
        // isShowAnim.
        if (isShowAnim) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops per-frame invalidation off-window; isShowAnim is kept so the next attach can
        // restart the animator.
        mAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制波浪线
        drawWave(canvas);
        // 绘制高光圈
        drawShadowRing(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        //波浪线的高度
        mWaveHeight = mHeight / 30;
        //ω = 3.5π / 宽度, 即宽度内显示1.75个波长
        mOmega = (float) (Math.PI * 3.5 / mWidth);
        // 默认波浪线移动距离
        mMoveSpeed = 0.15f;

        mBgRadius = Math.min(mWidth, mHeight) / 2;
        // A stroke is centered on its path, so insetting by half its width puts the ring's outer
        // edge on the circle's edge. For example, radius 150 with stroke 24 gives 138.
        mShadowRingRadius = mBgRadius - mShadowRingWidth / 2;

        // These run after mWidth/mHeight are set because each progress setter scales by them. The
        // offset and amplitude they produce are overwritten just below. Only speed (5·0.005 =
        // 0.025 per draw) and ω (10·0.1π/width = π/width, half a wavelength across the view)
        // survive.
        setHeightByProgress(DEF_HEIGHT_PERCENT);
        setWaveHeightByProgress(DEF_WAVE_H_PERCENT);
        setMoveSpeedByProgress(DEF_SPEED_PERCENT);
        setOmegaByProgress(DEF_OMEGA_PERCENT);
        // The wave band as y coordinates: high at 70% of the height, low at about 86%. For height
        // 300: high 210, low ≈259.1, amplitude ≈24.6 and offset 210.
        mWaveHigh = mHeight * (1 - WAVE_HIGH_RATE);
        mWaveLow = mHeight * (1 - WAVE_LOW_RATE);
        mWaveHeight = (mWaveLow - mWaveHigh) / 2;
        mHeightOffset = mWaveHigh;
        // MIRROR reflects the colors beyond the band. The colors are read from mWaveColor2 now, so
        // they stay fixed until the next size change.
        mWaveShader = new LinearGradient(mWidth / 2,mWaveHigh,mWidth / 2,mWaveLow, mWaveColor2, null, Shader.TileMode.MIRROR);
    }

    /**
     * 通过当前设置的绘制区域高度作为100%百分比，设置初始化波浪的高度。
     * 该度百分比为控件最外层的高度与该控件实际高度的差值趋势。
     * @param value
     */
    public void setHeightByProgress(int value) {
        if (value >= 0 && value <= 100) {
            // Counts from the bottom: 50 on height 300 gives offset 150, and 100 gives 0.
            // Out-of-range values are ignored. There is no invalidate, and any later size change
            // overwrites the offset.
            mHeightOffset = ((100 - value) * mHeight) * 0.01f;
        }
    }

    /**
     * 设置移动速度
     *
     * @param speed
     */
    public void setMoveSpeed(float speed) {
        // No range check and no invalidate. This is the amount added to mWaveMove on each draw,
        // and a later size change resets it.
        mMoveSpeed = speed;
    }

    /**
     * 通过百分比设置移动速度
     *
     * @param value
     */
    public void setMoveSpeedByProgress(int value) {
        if (value >= 0 && value <= 100) {
            //该控件最高能设置的速度0.5f
            mMoveSpeed = 0.005f * value;
        }
    }

    /**
     * 设置波浪的宽度
     *
     * @param omega
     */
    public void setOmega(float omega) {
        // Radians per px of x, used as given with no scaling by width; a later size change resets
        // it.
        mOmega = omega;
    }

    /**
     * 通过百分比设置波浪的宽度
     *
     * @param value
     */
    public void setOmegaByProgress(int value) {
        if (value >= 0 && value <= 100) {
            //该控件最高能设置的ω为 10 * Math.PI / 宽度
            mOmega = value * (float) (0.1f * Math.PI / mWidth);
        }
    }

    /**
     * 设置是否展示波浪的移动的动画，如果激活动画则会根据当前的刷新频率定时刷新界面，
     * 因此该动画效果放在ListView 或者 GridView中需要评估其动画效果对其滑动流畅性的影响。
     * @param isShowAnim 是否显示动画, true 表示显示
     */
    public void setShowAnim(boolean isShowAnim) {
        // The early return keeps repeated calls from restarting a running animator.
        if (this.isShowAnim == isShowAnim) {
            return;
        }
        this.isShowAnim = isShowAnim;
        if (isShowAnim) {
            mAnimator.start();
        } else {
            mAnimator.cancel();
        }
        // Forces one redraw so the new state shows at once, even when stopping.
        invalidate();
    }

    /**
     * 设置绘制的波浪的高度
     * @param h 高度值
     */
    public void setWaveHeight(double h) {
        // Amplitude in px; a later size change overwrites it.
        mWaveHeight = h;
    }

    /**
     * 通过百分比设置波浪的高度
     *
     * @param value
     */
    public void setWaveHeightByProgress(int value) {
        if (value >= 0 && value <= 100) {
            //该控件最高能设置的高度为控件高度的一半
            mWaveHeight = value * mHeight * 0.005f;
        }
    }

    /**
     * Start the wave animation
     */
    public void startWaveAnim() {
        setShowAnim(true);
    }

    /**
     * stop the wave animation
     */
    public void stopWaveAnim() {
        setShowAnim(false);
    }

}
