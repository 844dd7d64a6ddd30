/*
 * Stand-in for the ColorSeekBar library (no registry serves it): a bar of colours from black
 * through the rainbow to white; dragging its thumb picks the colour under it and reports it.
 * Only the members the app calls.
 */
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorSeekBar extends View {
    private static final int[] COLORS = {0xFF000000, 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00,
            0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFFFFFF};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangeListener mListener;
    private int mMaxPosition = 100;
    private int mPosition;
    private float mBarHeight = 4;
    private float mThumbHeight = 30;
    private float mBarMargin = 16;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        mListener = listener;
    }

    public void setMaxPosition(int maxPosition) {
        mMaxPosition = Math.max(1, maxPosition);
        invalidate();
    }

    public void setColorBarPosition(int position) {
        mPosition = Math.max(0, Math.min(mMaxPosition, position));
        invalidate();
        if (mListener != null) {
            // This stub always passes 0 as the alpha bar position, while the library passes the
            // current position of its alpha bar.
            mListener.onColorChangeListener(mPosition, 0, getColor());
        }
    }

    /** The stand-in has no alpha bar. */
    public void setShowAlphaBar(boolean show) {
    }

    public void setBarHeight(float dp) {
        mBarHeight = dp;
        invalidate();
    }

    public void setThumbHeight(float dp) {
        mThumbHeight = dp;
        invalidate();
    }

    public void setBarMargin(float dp) {
        mBarMargin = dp;
        invalidate();
    }

    /** The colour at the thumb, blended between the two bar colours around it. */
    public int getColor() {
        float at = (float) mPosition / mMaxPosition * (COLORS.length - 1);
        int i = Math.min((int) at, COLORS.length - 2);
        float f = at - i;
        int from = COLORS[i];
        int to = COLORS[i + 1];
        int color = 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            int c = (int) (((from >> shift) & 0xFF) * (1 - f) + ((to >> shift) & 0xFF) * f + 0.5f);
            color |= c << shift;
        }
        return color;
    }

    private float px(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = px(mBarMargin);
        float right = getWidth() - px(mBarMargin);
        float cy = getHeight() / 2f;
        mPaint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        canvas.drawRect(left, cy - px(mBarHeight) / 2, right, cy + px(mBarHeight) / 2, mPaint);
        mPaint.setShader(null);
        mPaint.setColor(getColor());
        canvas.drawCircle(left + (right - left) * mPosition / mMaxPosition, cy, px(mThumbHeight) / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float left = px(mBarMargin);
        float width = getWidth() - 2 * left;
        if (width > 0) {
            setColorBarPosition(Math.round((event.getX() - left) / width * mMaxPosition));
        }
        return true;
    }
}
