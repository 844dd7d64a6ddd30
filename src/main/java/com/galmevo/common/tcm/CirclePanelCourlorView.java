/*
 * Draws a filled circle with a vertical two-colour gradient and a translucent ring, with mTopColor
 * and mBottomColor as the only colour state. startTrans records the current colours as mFrom and a
 * palette pair as mTo, then either runs a decelerating Animation or jumps straight to the end;
 * setCurOffset can instead move between the same mFrom and mTo by scroll offset over mMaxOffset.
 * Every colour change goes through applyFraction or setTransColor, which drop the cached shader so
 * onDraw rebuilds it.
 */
package com.galmevo.common.tcm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

/**
 * 温控面板的圆形彩色区：上下两色渐变填充的圆，外圈一层半透明描边。
 * 颜色取自颜色组合{@link #setColors(int[][])}的一组(上色、下色)，
 * 可随滚动偏移在两组颜色间过渡，或以动画过渡到某一组
 */
public class CirclePanelCourlorView extends View {
    /** 默认颜色组合，每组为{上色, 下色} */
    private int[][] mColors = {{-5832812, -13057537}, {-13483054, -11289103},
            {-41949, -11823}, {-1189476, -11479599},
            {-5898625, -10492815}, {-5844999, -13330177}};
    private static final int SF_ANIM_DURATION = 800;
    /** 透明描边宽度与控件高度的比例 */
    private static final float ALPHA_STROKE_SCALE = 0.014f;

    /**
     * mPaint fills the gradient circle and mAlphaPaint strokes the ring.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Shader mShader;

    /**
     * The starting colours are the first default pair, taken before any setColors call.
     */
    private int mTopColor = mColors[0][0];
    private int mBottomColor = mColors[0][1];
    /** 过渡的起止颜色 */
    private int[] mFrom;
    private int[] mTo;
    /**
     * Starts at 1 so the offset division never divides by zero, and setMaxOffset only accepts
     * positive values.
     */
    private int mMaxOffset = 1;

    public CirclePanelCourlorView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.FILL);
        mAlphaPaint.setStyle(Paint.Style.STROKE);
        // A fixed ring colour with alpha byte 0x20, roughly 12% opacity.
        mAlphaPaint.setColor(0x205B0116);
    }

    public int getTopColor() {
        return mTopColor;
    }

    public void setColors(int[][] colors) {
        mColors = colors;
    }

    /** 滚动的最大偏移量，对应一次完整的过渡 */
    public void setMaxOffset(int maxOffset) {
        if (maxOffset > 0) {
            mMaxOffset = maxOffset;
        }
    }

    /** 按滚动偏移在当前过渡的起止颜色之间取色 */
    public void setCurOffset(int offset) {
        // Before the first startTrans there is no range to move within, so offsets are ignored.
        if (mFrom == null || mTo == null) {
            return;
        }
        // Clamped to 0..1; with mMaxOffset 300, an offset of 150 blends halfway and 450 stops at
        // the target.
        applyFraction(Math.max(0f, Math.min(1f, offset * 1.0f / mMaxOffset)));
    }

    /** 以默认时长过渡到第position组颜色 */
    public void startTrans(int position) {
        startTrans(position, SF_ANIM_DURATION);
    }

    /** 以transTime毫秒过渡到第position组颜色 */
    public void startTrans(int position, int transTime) {
        // Out-of-range palette indices are ignored, leaving the colours and any running animation
        // untouched.
        if (position < 0 || position >= mColors.length) {
            return;
        }
        // Starting from the current colours, even partway through an animation, keeps a new
        // transition from jumping.
        mFrom = new int[]{mTopColor, mBottomColor};
        mTo = mColors[position];
        // Already at the target, so nothing animates; mFrom and mTo are still updated, so a later
        // setCurOffset blends between two equal colours.
        if (mFrom[0] == mTo[0] && mFrom[1] == mTo[1]) {
            return;
        }
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                applyFraction(interpolatedTime);
            }
        };
        anim.setInterpolator(new DecelerateInterpolator());
        // Negative times become 0.
        anim.setDuration(Math.max(0, transTime));
        // A view with width 0 skips the animation and takes the target colours directly.
        if (getWidth() > 0) {
            startAnimation(anim);
        } else {
            applyFraction(1f);
        }
    }

    /**
     * 直接设置一端的颜色
     *
     * @param transAnchor 0为上色，其他为下色
     */
    public void setTransColor(int color, int transAnchor) {
        // Stops any running transition first so that its next frame does not overwrite this
        // colour.
        clearAnimation();
        if (transAnchor == 0) {
            mTopColor = color;
        } else {
            mBottomColor = color;
        }
        mShader = null;
        invalidate();
    }

    /**
     * Blends both ends from mFrom to mTo; every call here comes after both have been set.
     */
    private void applyFraction(float fraction) {
        mTopColor = blend(mFrom[0], mTo[0], fraction);
        mBottomColor = blend(mFrom[1], mTo[1], fraction);
        mShader = null;
        invalidate();
    }

    /**
     * A linear blend per channel; red going from 0 to 200 at f 0.25 gives 50, truncated toward
     * zero.
     */
    private static int blend(int from, int to, float f) {
        // Alpha uses an unsigned shift so the sign bit of an opaque colour does not leak in; the
        // other channels mask with 0xff after a signed shift.
        int a = (int) (((from >>> 24) & 0xff) + (((to >>> 24) & 0xff) - ((from >>> 24) & 0xff)) * f);
        int r = (int) (((from >> 16) & 0xff) + (((to >> 16) & 0xff) - ((from >> 16) & 0xff)) * f);
        int g = (int) (((from >> 8) & 0xff) + (((to >> 8) & 0xff) - ((from >> 8) & 0xff)) * f);
        int b = (int) ((from & 0xff) + ((to & 0xff) - (from & 0xff)) * f);
        // f stays within 0..1 on every path, so each channel stays within 0..255 and the OR never
        // spills into a neighbouring channel.
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // Built lazily from the current height and colours; each colour change sets it back to
        // null.
        if (mShader == null) {
            mShader = new LinearGradient(0, 0, 0, h, mTopColor, mBottomColor, Shader.TileMode.CLAMP);
        }
        mPaint.setShader(mShader);
        // The radius fits the shorter side, with the circle centred in the view.
        float radius = Math.min(w, h) / 2f;
        canvas.drawCircle(w / 2f, h / 2f, radius, mPaint);
        // The stroke scales with height: a view 500 px tall gives round(7.0) = 7 px.
        int stroke = Math.round(h * ALPHA_STROKE_SCALE);
        mAlphaPaint.setStrokeWidth(stroke);
        // Pulling the ring in by half a stroke keeps its outer edge on the filled circle's edge.
        canvas.drawCircle(w / 2f, h / 2f, radius - stroke / 2f, mAlphaPaint);
    }
}
