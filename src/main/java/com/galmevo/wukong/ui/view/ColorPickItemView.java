/*
 * Draws a round colour swatch: a filled circle with a shadow and a white centre dot, plus, while
 * selected, a ring whose sweep-gradient tail spins. onMeasure derives every radius from the
 * shorter side, and setMainColor picks the fill and ring colours. startRotateAnim and
 * stopRotateAnim switch between two self-reposting runnables, which change mRoundAngle and
 * mAnimRaius each tick and invalidate. onDraw reads those same fields, so the dot shrinks while
 * the ring spins and grows back after it stops.
 */
package com.galmevo.wukong.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukong.R;

public class ColorPickItemView extends View {
    //动画刷新时间
    private final int POST_REFRESH_DELAY = 10;
    //动画每次旋转的角度
    private final float ROTATE_ANGLE_SPACE = 3.6f;
    //view的各个尺寸比例
    private final double SIZE_SMALL_CIRCAL = 0.375;
    /**
     * SIZE_MAIN turns the shorter side into the fill diameter, SIZE_OUT_CIRCAL into the ring
     * diameter, and SIZE_SMALL_CIRCAL turns the fill radius into the dot's largest radius.
     */
    private final double SIZE_MAIN = 0.89;
    private final double SIZE_OUT_CIRCAL = 0.96;

    private int mMainColor;
    private int shadowColor;
    private int circleColor;

    //渐变shader颜色
    private int mAnimShaderColor = Color.RED;

    private int mWidth;
    private int mHeight;

    /**
     * Diameter of the fill after onMeasure; mRotateRaius also holds a diameter and is halved
     * wherever it is drawn.
     */
    private int mSize;
    //外圈动画的尺寸
    private int mRotateRaius;

    private int mAnimRaius;
    //view中心白色圆的最大半径
    private int mMaxRadis;
    //view中心白色圆的最小半径
    private int mMinRadis;

    //动画插值器
    private Interpolator mInterpolator;

    private Paint mPaint;
    private Paint mAnimPaint;

    //动画显示时置为true
    private boolean mShowAnim = false;
    //动画旋转时角度
    private float mRoundAngle = 0.0F;
    //渐变shader的矩阵
    private Matrix mShaderMatrix;

    /**
     * mAnimRaius is an int, so each step truncates: with bounds 33 and 16 the dot goes 33, 29, 25,
     * 21, 17, 13 and then stays there, because only the value before the step is tested.
     */
    private Runnable mRoundAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mRoundAngle += ROTATE_ANGLE_SPACE;
            if (mAnimRaius > mMinRadis) {
                mAnimRaius -= ROTATE_ANGLE_SPACE;
            }
            invalidate();
            if (mRoundAngle >= 360.0f) {
                postDelayed(this, POST_REFRESH_DELAY);
                mRoundAngle = 0.0f;
            } else {
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    /**
     * Grows the dot by the same truncated steps (13, 16, 19 … 31, 34) until it exceeds mMaxRadis,
     * then returns without reposting, which ends the chain; the angle still advances but the ring
     * is not drawn.
     */
    private Runnable mStopAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mRoundAngle += ROTATE_ANGLE_SPACE;
            if (mAnimRaius > mMaxRadis) {
                return;
            }
            mAnimRaius += ROTATE_ANGLE_SPACE;
            invalidate();
            postDelayed(this, POST_REFRESH_DELAY);
        }
    };

    public ColorPickItemView(Context context) {
        super(context, null);
        init();
    }

    public ColorPickItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public ColorPickItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Drawing translates to the view centre, so the sweep is centred at the origin, and the -90
     * rotation starts it at the top; with no positions the four stops are spread evenly, clear for
     * half a turn, then the colour with alpha masked by 0x88, then full colour.
     */
    private Shader buildAnimShader(int color) {
        mShaderMatrix.reset();
        mShaderMatrix.setRotate(-90);
        int colors[] = {0x00ffffff, 0x00ffffff, color & 0x88ffffff, color};
        SweepGradient gradient = new SweepGradient(0, 0, colors, null);
        gradient.setLocalMatrix(mShaderMatrix);
        return gradient;
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mAnimPaint = new Paint();
        mShaderMatrix = new Matrix();

        mAnimPaint.setAntiAlias(true);
        mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
        mAnimPaint.setStyle(Paint.Style.STROKE);
        mAnimPaint.setStrokeWidth(3);
        mInterpolator = new LinearInterpolator();
    }

    /**
     * A non-zero circleColor takes precedence over the main colour. It is non-zero only when the
     * main colour is white.
     */
    private void setAnimColor(int mainColor) {
        if (circleColor != 0) {
            mAnimPaint.setColor(circleColor);//线条颜色
            mAnimPaint.setShader(buildAnimShader(circleColor));
        } else {
            mAnimPaint.setColor(mainColor);//线条颜色
            mAnimPaint.setShader(buildAnimShader(mainColor));
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Shadow layers on shapes need software rendering on hardware-accelerated views.
        setLayerType(LAYER_TYPE_SOFTWARE, mPaint);
        drawBack(canvas, mShowAnim);
        if (mShowAnim) {
            drawRoundAnim(canvas);
        }
    }

    private void drawBack(Canvas canvas, boolean showAnim) {
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        mPaint.setShadowLayer(6, 0f,0f, shadowColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMainColor);
        // While the ring shows, the fill shrinks to mSize/2 (89 px for a 200 px view) so the 96 px
        // ring sits outside it.
        canvas.drawCircle(0, 0, showAnim ? mSize / 2 : mRotateRaius / 2, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        // The shadow layer is still set on mPaint, so the white dot gets the same shadow.
        mPaint.setColor(getResources().getColor(R.color.comm_white));
        canvas.drawCircle(0, 0, mAnimRaius, mPaint);
        canvas.restore();
    }

    private void drawRoundAnim(Canvas canvas) {
        // A linear interpolator returns its input, so angle equals mRoundAngle; rotating the
        // canvas is what spins the gradient.
        final float angle = mInterpolator.getInterpolation(mRoundAngle / 360.0f) * 360.0f;
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.rotate(angle);
        canvas.drawCircle(0, 0, mRotateRaius / 2, mAnimPaint);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();
        // For 200 x 300: mSize 200, ring 192, fill 178, dot max (int)(89 * 0.375) = 33, min 16;
        // each remeasure resets the dot to its maximum.
        mSize = mHeight > mWidth ? mWidth : mHeight;

        mRotateRaius = (int) ((double)mSize * SIZE_OUT_CIRCAL);
        mSize = (int) ((double)mSize * SIZE_MAIN);
        mMaxRadis = (int) ((double)(mSize/2) * SIZE_SMALL_CIRCAL);
        mMinRadis = mMaxRadis / 2;
        mAnimRaius = mMaxRadis;
    }

    /**
     * Until this runs, mMainColor and shadowColor are 0, fully transparent.
     */
    public void setMainColor(int mainColor) {
        this.mMainColor = mainColor;
        if (mainColor == Color.WHITE) {
            this.circleColor = ThemeManager.getColor(R.color.comm_main);
        } else {
            this.circleColor = 0;
        }
        setAnimColor(mMainColor);
        this.shadowColor = getResources().getColor(R.color.wukg_grey);
    }

    public void startRotateAnim() {
        // Removing both runnables before posting keeps exactly one tick chain running, even if a
        // stop chain is still growing the dot.
        if (!mShowAnim) {
            mShowAnim = true;
            removeCallbacks(mStopAnimRunnable);
            removeCallbacks(mRoundAnimRunnable);
            postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
        }
    }

    public void stopRotateAnim() {
        if (mShowAnim) {
            mShowAnim = false;
            removeCallbacks(mStopAnimRunnable);
            removeCallbacks(mRoundAnimRunnable);
            postDelayed(mStopAnimRunnable, POST_REFRESH_DELAY);
        }
    }

}
