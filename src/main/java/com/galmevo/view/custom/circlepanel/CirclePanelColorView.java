/*
 * Paints a circle filled with a vertical two-color gradient, plus a thin translucent ring along
 * its edge, and slides from one gradient to another. The shader spans three view heights. A
 * transition builds a four-stop gradient (old top, old bottom, new top, new bottom), and onDraw
 * shifts it upward by mInterpolater times two heights, so 0 shows the old pair and 1 shows the new
 * pair. mInterpolater is driven either by the internal 800 ms animation started by startTrans, or
 * by hand through setCurOffset against setMaxOffset. Sizes and the first shader are set lazily on
 * the first draw, because colors may be set before the view is measured.
 */
package com.galmevo.view.custom.circlepanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 圆形可变色控件
 * <p>
 * 提供默认的颜色变化效果{@link #mColors}， 也可以自己自定义颜色变化集合。
 * 调用 {@link #startTrans(int, int)} {@link #startTrans(int)}
 * 使其从当前的颜色变化到设定的颜色。
 * </p>
 */
public class CirclePanelColorView extends View {
    /** 颜色变化的预设值，用于直接在代码里面调用变化 */
    private int[][] mColors = {{-5832812, -13057537}, {-13483054, -11289103},
            {-41949, -11823}, {-1189476, -11479599},
            {-5898625, -10492815}, {-5844999, -13330177}};

    /** 开始变化时的外部设定的offset数量 */
    private int mMaxTransOffsetNum = 1;
    /** 进行颜色变化时的动画需要执行的时长 */
    private static final int SF_ANIM_DURATION = 800;

    /** 画背景的画笔 */
    private Paint mPaint;
    /** 画alpha部分透明度的画笔 */
    private Paint mAlphaPaint;
    /** 控件的宽 */
    private int mWidth;
    /** 控件的高 */
    private int mHeight;
    /** 控件的中心X */
    private int mCenterX;
    /** 控件的中心Y */
    private int mCenterY;
    /** 上面一层透明部分的宽度 */
    private int mAlphaStrokeSize;
    /** 上面一层透明部分的半径 */
    private float mAlphaStrokeRadius;
    /** 上面一层透明部分的颜色 */
    private int mAlphaStrokeColor = 0x205B0116;

    /** 上一次刷新画面时的顶部颜色 */
    private int mLastTopColor = -5832812;
    /** 上一次刷新画面时的底部颜色 */
    private int mLastBottomColor = -13057537;
    /** 是否执行动画改变颜色 */
    private boolean mAnimTrans = false;
    /** 显示中间透明部分的大小和控件大小的比例 */
    private float mAlphaStrokeSizeScale = 0.014f;
    /** 构建渲染器 */
    private Shader mColorShader;
    /** 转换矩阵，用于移动shader */
    private Matrix mMatrix;
    /** 插值 */
    private float mInterpolater;

    public CirclePanelColorView(Context context) {
        this(context, null);
    }

    public CirclePanelColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** 根据上一次显示的颜色构建shader */
    private Shader buildTransShader() {
        // With two colors and null positions, the stops sit at y=0 and y=3·height, so at zero
        // offset the view covers only the upper third of this span.
        Shader shader = new LinearGradient(0, 0, 0, 3 * mHeight,
                mLastTopColor, mLastBottomColor, Shader.TileMode.CLAMP);
        return shader;
    }

    /**
     * 获取当前顶部的颜色
     */
    public int getTopColor() {
        return mLastTopColor;
    }

    /** 根据指定的颜色构建shader */
    private Shader buildTransShader(int... colors) {
        // Expects at least four colors. The third and fourth are the target pair and are recorded
        // as the last colors at once, so a later transition or rebuild starts from the target even
        // if the animation is cut short.
        mLastTopColor = colors[2];
        mLastBottomColor = colors[3];
        // Null positions spread the four stops evenly at 0, h, 2h and 3h. The window 0..h then
        // runs old top to old bottom, and the window 2h..3h runs new top to new bottom.
        Shader shader = new LinearGradient(0, 0, 0, 3 * mHeight,
                colors, null, Shader.TileMode.CLAMP);
        return shader;
    }

    /** 初始化 */
    private void init(Context context) { // 画正中间圆用的画笔
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        // 画最外层透明部分用的画笔
        mAlphaPaint = new Paint();
        mAlphaPaint.setAntiAlias(true);
        mAlphaPaint.setStyle(Paint.Style.STROKE);
        mAlphaPaint.setColor(mAlphaStrokeColor);

        // Reused by every onDraw to translate the shader, rather than creating a matrix per frame.
        mMatrix = new Matrix();
    }

    /** 构建颜色参数 */
    private void initViewSize() {
        // Runs only until both measured sizes are non-zero; after that the sizes stay cached, so a
        // later resize keeps the first values.
        if (mWidth == 0 || mHeight == 0) {
            // 在View的构造函数里面调用getWidth和getHeight都会是空
            // 所以统一在onDraw进行初始化
            mWidth = getMeasuredWidth();
            mHeight = getMeasuredHeight();
            if (mAnimTrans) {
                // When startTrans ran before measuring, the stored target pair fills both halves,
                // so any offset from 0 to 1 shows the same colors.
                mColorShader = buildTransShader(mLastTopColor, mLastBottomColor, mLastTopColor, mLastBottomColor);
            } else {
                mColorShader = buildTransShader();
            }
            mCenterX = mWidth / 2;
            mCenterY = mHeight / 2;
            // Example: a 500 px tall view gives a stroke of round(500·0.014)=7 px and a radius of
            // 0.5·(500−7)=246.5. The stroke then spans 243 to 250, so its outer edge meets the
            // circle edge at h/2.
            mAlphaStrokeSize = Math.round(mHeight * mAlphaStrokeSizeScale);
            mAlphaStrokeRadius = 0.5f * (mHeight - mAlphaStrokeSize);
            mAlphaPaint.setStrokeWidth(mAlphaStrokeSize);

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        initViewSize();
        if (mColorShader != null) {
            // Offset 0 keeps the window on the first color pair, and 1 moves it up 2·height onto
            // the last pair. At 0.5 the window sits across the middle stops, blending old bottom
            // into new top.
            mMatrix.setTranslate(0, -mInterpolater * 2 * mHeight);
            mColorShader.setLocalMatrix(mMatrix);
        }
        mPaint.setShader(mColorShader);
        // The fill radius is half the width while the ring radius comes from the height, so the
        // two line up only on a square view.
        canvas.drawCircle(mCenterX, mCenterY, mCenterX, mPaint);
        // The ring is drawn after the fill, so the translucent stroke tints the gradient's edge.
        canvas.drawCircle(mCenterX, mCenterY, mAlphaStrokeRadius, mAlphaPaint);
    }

    /**
     * 设置上层透明部分的颜色。
     * <p>
     * <font color="red"> 注意： 这里建议用一些比较有透明渐变的颜色， 来达到比较好玩的效果<br>
     * 例如： {@code 0x205487D6、0x20C6574E} 这样的 <br>
     * 而不是{@code 0xff5487D6、0xffC6574E} 这样的 ，<br>
     * 因为这里颜色代表的是透明度</font>
     * </p>
     *
     * @param color
     *            颜色值
     */
    public void setAlphaStrokeColor(int color) {
        mAlphaStrokeColor = color;
        mAlphaPaint.setColor(color);
        invalidate();
    }

    /**
     * 传入自定义的颜色组合， 该颜色组合用于
     * {@link #startTrans(int)}，
     * 如果不设置，则使用默认的颜色组合。
     *
     * @param colors
     *            颜色组合，注意方向
     */
    public void setColors(int[][] colors) {
        mColors = colors;
    }

    /** 设置当前offset */
    public void setCurOffset(int offset) {

        // Float division; e.g. max 4 and offset 1 give 0.25, shifting the gradient half a height.
        // Offsets above the max push past the last stop, where CLAMP repeats the new bottom color.
        mInterpolater = offset * 1.0f / mMaxTransOffsetNum;
        invalidate();
    }

    /** 设置offset的最大值 */
    public void setMaxOffset(int maxTransNum) {
        // Non-positive values are ignored, so the divisor in setCurOffset never becomes zero.
        if (maxTransNum > 0) {
            mMaxTransOffsetNum = maxTransNum;
        }
    }

    /** 直接从当前颜色变换到指定颜色 */
    public void setTransColor(int toTopColor, int toBottomColor) {
        // Clearing the flag makes a lazy first draw build the plain two-color shader from these
        // colors; mInterpolater is left as it is.
        mAnimTrans = false;
        mLastTopColor = toTopColor;
        mLastBottomColor = toBottomColor;
        // Before measuring, only the fields change, and initViewSize builds the shader on the
        // first draw.
        if (mWidth != 0 && mHeight != 0) {
            mColorShader = buildTransShader();
            invalidate();
        }
    }

    /**
     * 使用预设值的index变化进行颜色变换(建议直接用
     * {@link #startTrans(int, int)}代替，因为这样的颜色不一定是类的维护者想要的颜色值)
     *
     * @param preIndex
     *            预设值中的值index
     * @see #startTrans(int, int)
     * @see #setColors(int[][])
     */
    public void startTrans(int preIndex) {
        // Each row holds {top, bottom}; an index outside mColors throws.
        startTrans(mColors[preIndex][0], mColors[preIndex][1]);
    }

    /**
     * 开始执行颜色变化
     *
     * @param toTopColor
     *            目标颜色的上层颜色值
     * @param toBottomColor
     *            目标颜色的下层颜色值
     */
    public void startTrans(int toTopColor, int toBottomColor) {
        // The flag is raised even on the early return below, and it decides what initViewSize
        // builds if the view is not yet measured.
        mAnimTrans = true;
        // When the target equals the current colors, there is no shader rebuild and no animation.
        if (mLastTopColor == toTopColor && mLastBottomColor == toBottomColor) {
            return;
        }
        if (mWidth != 0 && mHeight != 0) {
            // This call also records the target as the last colors; see buildTransShader.
            mColorShader = buildTransShader(mLastTopColor, mLastBottomColor,
                    toTopColor, toBottomColor);
            TransAnimator transAni = new TransAnimator();
            transAni.setInterpolator(new DecelerateInterpolator());
            transAni.setDuration(SF_ANIM_DURATION);
            // applyTransformation leaves t untouched, so the view itself is not moved; the
            // animation only feeds mInterpolater from 0 to 1.
            startAnimation(transAni);
        } else {
            // 控件还没构建好，这个时候只改变了颜色变量
            mLastTopColor = toTopColor;
            mLastBottomColor = toBottomColor;
        }
    }

    /** 专门用于进行颜色转换的动画 */
    private class TransAnimator extends Animation {

        @Override
        protected void applyTransformation(float interpolatedTime,
                Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // A decelerated value from 0 to 1 over 800 ms, replacing any offset set by
            // setCurOffset. Each frame redraws with the shader shifted further.
            mInterpolater = interpolatedTime;
            invalidate();
        }
    }
}
