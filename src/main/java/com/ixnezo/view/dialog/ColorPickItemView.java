/*
 * Draws a circular color swatch. It paints a shadowed disc in the main color with a white inner
 * disc on top, and while animating it adds a rotating ring stroked with a sweep gradient that
 * fades from transparent to the ring color. onMeasure sizes every circle from the smaller view
 * side. startRotateAnim and stopRotateAnim swap two runnables that repost themselves on the view's
 * queue; they change the ring angle and the white disc radius and call invalidate, so onDraw
 * repaints from those shared fields. setMainColor supplies the disc, ring and shadow colors.
 */
package com.ixnezo.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.galmevo.airplug.R;

public class ColorPickItemView extends View {

    /**
     * Milliseconds between animation steps, so one full turn of 100 steps takes at least one
     * second.
     */
    private final int POST_REFRESH_DELAY 		= 10;
    /**
     * Used both as the degrees the ring turns per step and as the step for the white disc radius;
     * with 3.6 a full turn is 100 steps.
     */
    private final float ROTATE_ANGLE_SPACE 		= 3.6f;

    private int mRotateRaius;           //旋转外圆直径
    private int mAnimRaius;             //扩散虚圆半径

    /**
     * Fractions of the smaller view side: 0.96 for the ring diameter, 0.89 for the animated disc
     * diameter, and 3/8 of the disc radius for the largest white disc.
     */
    private final double SIZE_SMALL_CIRCAL 		= 3.0f / 8.0f;
    private final double SIZE_MAIN 			    = 0.89;
    private final double SIZE_OUT_CIRCAL		= 0.96;

    private int mAnimShaderColor                = 0xffff0000;
    private int mMainColor;
    private int circleColor;
    private int shadowColor;                    //背景阴影颜色

    private Matrix mShaderMatrix;               //渐变着色器的变换矩阵
    private Paint mPaint;                        //底层背景画笔
    private Paint mAnimPaint;                   //扩散虚圆画笔
    private Interpolator mInterpolator;

    private int mWidth;
    private int mHeight;                        //View的实际宽度和高度
    private int mSize;                          //底层背景的实际直径
    private int mMinRadis;                      //扩散虚圆最小半径
    private int mMaxRadis;                      //扩散虚圆最大半径

    private boolean mShowAnim                   = false;
    private float mRoundAngle                   = 0f;           //虚圆旋转角度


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
     * Builds the gradient around the origin, which works because both draw methods translate the
     * canvas to the view center first. With null positions the four colors are spread evenly, so
     * the first third of the sweep is transparent before it ramps to the masked color and then to
     * full color. The -90 rotation moves the sweep start from the right side to the top, and
     * 0xffff0000 masks to 0x88ff0000.
     */
    private Shader buildAnimShader(int color) {
        mShaderMatrix.reset();
        mShaderMatrix.setRotate(-90);     //角度变成逆时针+90度
        int colorStart = color & 0x88ffffff;
        //前两段为透明白色
        int[] colors = new int[] {
                0x00ffffff, 0x00ffffff, colorStart, color
        };
        SweepGradient shadder = new SweepGradient(0, 0, colors, null);
        shadder.setLocalMatrix(mShaderMatrix);
        return shadder;
    }

    /**
     * 绘制背景
     */
    private void drawBack(Canvas canvas, boolean isAnim) {
        canvas.save();
        canvas.translate(mWidth / 2, mHeight / 2);

        // The shadow shows only because onDraw puts the view on a software layer.
        mPaint.setShadowLayer(6, 0, 0, shadowColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mMainColor);

        // While animating, the disc shrinks to the main size so the ring, drawn at the larger
        // diameter, sits outside it; when idle the disc fills the ring diameter.
        if(isAnim) {
            canvas.drawCircle(0, 0, mSize / 2, mPaint);
        }
        else {
            canvas.drawCircle(0, 0, mRotateRaius / 2, mPaint);
        }

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(this.getResources().getColor(R.color.white));
        // This radius is the value the runnables animate between mMinRadis and mMaxRadis.
        canvas.drawCircle(0, 0, mAnimRaius, mPaint);

        canvas.restore();
    }

    /**
     * 绘制虚圆旋转动画
     * @param canvas
     */
    private void drawRoundAnim(Canvas canvas) {
        // With the linear interpolator this angle equals mRoundAngle; another interpolator would
        // change the pacing within each turn.
        float angle = mInterpolator.getInterpolation(mRoundAngle / 360) * 360;
        canvas.save();

        canvas.translate(mWidth / 2, mHeight / 2);
        canvas.rotate(angle);

        canvas.drawCircle(0, 0, mRotateRaius / 2, mAnimPaint);
        canvas.restore();
    }

    /**
     * 初始化
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mAnimPaint = new Paint();
        // The matrix must exist before buildAnimShader runs below, because that method resets and
        // rotates it.
        mShaderMatrix = new Matrix();
        mAnimPaint.setAntiAlias(true);
        mAnimPaint.setShader(buildAnimShader(mAnimShaderColor));
        mAnimPaint.setStyle(Paint.Style.STROKE);
        mAnimPaint.setStrokeWidth(3);

        mInterpolator = new LinearInterpolator();
    }

    /**
     * 设置Paint的颜色
     * @param color
     */
    private void setAnimColor(int color) {
        // A nonzero circleColor overrides the passed color for the ring; zero falls back to the
        // passed color.
        if(circleColor != 0) {
            mAnimPaint.setColor(circleColor);
            mAnimPaint.setShader(buildAnimShader(circleColor));
        }
        else {
            mAnimPaint.setColor(color);
            mAnimPaint.setShader(buildAnimShader(color));
        }

        invalidate();
    }

    /**
     * 定时旋转虚圆，满360度后归零
     */
    private Runnable mRoundAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mRoundAngle += ROTATE_ANGLE_SPACE;
            // Shrinks the white disc until it reaches the minimum. Int compound assignment
            // truncates, so from 30 the radius goes to 26 (26.4) and then to 22.
            if(mAnimRaius > mMinRadis) {
                mAnimRaius -= ROTATE_ANGLE_SPACE;
            }
            invalidate();

            // The angle wraps to zero after a full turn; both branches repost, so the loop runs
            // until stopRotateAnim removes it.
            if(mRoundAngle >= 360) {
                postDelayed(this, POST_REFRESH_DELAY);
                mRoundAngle = 0.0f;
            }
            else {
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    /**
     * 旋转扩散静止动画
     */
    private Runnable mStopAnimRunnable = new Runnable() {
        @Override
        public void run() {
            mRoundAngle += ROTATE_ANGLE_SPACE;
            // Regrows the disc and stops reposting once the radius passes mMaxRadis. Because of
            // truncation it can end above the max: with a max of 30, 27 becomes 30 and then 33,
            // where it stops.
            if(mAnimRaius <= mMaxRadis) {
                mAnimRaius += ROTATE_ANGLE_SPACE;
                invalidate();
                postDelayed(this, POST_REFRESH_DELAY);
            }
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Software rendering is set on each draw so the paint's shadow layer is rendered.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaint); //关闭硬件加速阴影
        drawBack(canvas, mShowAnim);
        if(mShowAnim) {
            drawRoundAnim(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        mWidth = getMeasuredWidth();
        mHeight = getMeasuredHeight();

        // A 200x180 view gives a 172 ring diameter, a 160 disc, a max white radius of 30 and a min
        // of 15. Every measure pass resets the white disc to its max.
        mSize = mHeight > mWidth ? mWidth : mHeight;
        mRotateRaius = (int) (mSize * SIZE_OUT_CIRCAL);
        mSize = (int) (mSize * SIZE_MAIN);

         mMaxRadis = (int) (mSize / 2 * SIZE_SMALL_CIRCAL);
        mMinRadis = mMaxRadis / 2;
        mAnimRaius = mMaxRadis;
    }

    /**
     * 设置主颜色
     * @param mainColor
     */
    public void setMainColor(int mainColor, @Nullable int circleColor) {
        this.mMainColor = mainColor;
        this.circleColor = circleColor;

        setAnimColor(mMainColor);
        // The shadow color is assigned after setAnimColor's invalidate, which only schedules a
        // redraw, so the next frame still uses it.
        shadowColor = getResources().getColor(R.color.grey);
    }

    /**
     * 开始旋转扩散动画
     */
    public void startRotateAnim() {
        // The flag guard turns repeated calls into no-ops, and removing both runnables keeps a
        // single loop on the queue.
        if(!mShowAnim) {
            mShowAnim = true;
            removeCallbacks(mStopAnimRunnable);
            removeCallbacks(mRoundAnimRunnable);
            postDelayed(mRoundAnimRunnable, POST_REFRESH_DELAY);
        }
    }

    /**
     * 停止旋转扩散动画
     */
    public void stopRotateAnim() {
        // Switches to the regrow runnable; onDraw stops drawing the ring as soon as the flag is
        // cleared.
        if(mShowAnim) {
            mShowAnim = false;
            removeCallbacks(mStopAnimRunnable);
            removeCallbacks(mRoundAnimRunnable);
            postDelayed(mStopAnimRunnable, POST_REFRESH_DELAY);
        }
    }

}
