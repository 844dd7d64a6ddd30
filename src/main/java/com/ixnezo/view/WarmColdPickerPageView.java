/*
 * Draws a disc shaded from the warm color on the left to the cold color on the right, with a ring
 * marker at the current value. onSizeChanged derives the disc's center, radius and gradient from
 * the padded size. onDraw maps mColdValue 0..100 to a horizontal position across the disc, and
 * onTouchEvent maps the finger's x back to a value. Touch changes notify the listener, while
 * setColdValue changes do not.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 冷暖光取值盘: 圆盘左侧为暖光, 右侧为冷光, 点按或拖动取冷光值(0 最暖, 100 最冷)。
 */
public class WarmColdPickerPageView extends View {
    private static final int WARM_COLOR = 0xFFFFB255;
    private static final int COLD_COLOR = 0xFFDDEEFF;

    public interface OnValueChangedListener {
        /**
         * fromUser is true for every call this class makes. isEnd is true on the gesture's up or
         * cancel.
         */
        void onValueChanged(WarmColdPickerPageView view, boolean fromUser, boolean isEnd);
    }

    private final Paint mDiscPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangedListener mListener;
    /**
     * Kept in 0..100 by both setColdValue and onTouchEvent.
     */
    private int mColdValue = 50;
    private float mCx;
    private float mCy;
    private float mRadius;

    public WarmColdPickerPageView(Context context) {
        this(context, null);
    }

    public WarmColdPickerPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMarkerPaint.setStyle(Paint.Style.STROKE);
        mMarkerPaint.setColor(Color.GRAY);
        mMarkerPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        mListener = listener;
    }

    public int getColdValue() {
        return mColdValue;
    }

    /** 代码设置不回调 */
    public void setColdValue(int value) {
        mColdValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int cw = w - getPaddingLeft() - getPaddingRight();
        int ch = h - getPaddingTop() - getPaddingBottom();
        mCx = getPaddingLeft() + cw / 2f;
        mCy = getPaddingTop() + ch / 2f;
        // Takes 85% of half the smaller content side; a 200x160 content area gives 80 * 0.85 = 68.
        // The floor of 1 keeps the division in onTouchEvent away from zero.
        mRadius = Math.max(1, Math.min(cw, ch) / 2f * 0.85f);
        // The gradient runs across the disc's diameter. CLAMP holds the end colors beyond it.
        mDiscPaint.setShader(new LinearGradient(mCx - mRadius, 0, mCx + mRadius, 0, WARM_COLOR, COLD_COLOR,
                Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(mCx, mCy, mRadius, mDiscPaint);
        // Value 0 puts the marker on the left edge, 50 at the center and 100 on the right edge.
        // Its radius is three times the stroke width.
        float x = mCx - mRadius + mColdValue / 100f * 2 * mRadius;
        canvas.drawCircle(x, mCy, mMarkerPaint.getStrokeWidth() * 3, mMarkerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        float dx = event.getX() - mCx;
        if (action == MotionEvent.ACTION_DOWN) {
            if (Math.hypot(dx, event.getY() - mCy) > mRadius) {
                // A down outside the disc is refused, so the rest of that gesture is not delivered
                // to this view.
                return false;
            }
            if (getParent() != null) {
                // Once a press lands on the disc, scrolling parents may not intercept the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        // Only x counts, so a drag may leave the disc and simply clamps. With radius 68, dx -34
        // gives 34 / 136 * 100 = 25.
        mColdValue = Math.max(0, Math.min(100, Math.round((dx + mRadius) / (2 * mRadius) * 100)));
        invalidate();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (mListener != null) {
            // Fires on every event of the gesture, including the first down, with isEnd marking
            // the last one.
            mListener.onValueChanged(this, true, end);
        }
        return true;
    }
}
