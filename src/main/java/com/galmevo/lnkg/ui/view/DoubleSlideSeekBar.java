/*
 * Draws a two-thumb range slider and turns touches into values. Values stay within [mSlideMin,
 * mSlideMax]. toX and toValue convert between a value and an x position on a track inset by one
 * thumb radius, and the radius is a quarter of the view height. A touch-down picks the nearer
 * thumb, moves keep it from crossing the other thumb, and up or cancel reports the range to the
 * listener once per drag.
 */
package com.galmevo.lnkg.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双向滑动条: 两个滑块在[最小值, 最大值]上选出一个区间, 松手时通过{@link onRangeListener}报告.
 */
public class DoubleSlideSeekBar extends View {

    public interface onRangeListener {
        void onRange(float minProgress, float maxProgress);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The defaults give a 0..100 scale with the whole range selected.
     */
    private float mSlideMin = 0;
    private float mSlideMax = 100;
    private float mCurMin = 0;
    private float mCurMax = 100;
    /** 正在拖动的滑块: 0无, 1下限, 2上限 */
    private int mDragging;
    private onRangeListener mListener;

    public DoubleSlideSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSlideSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRangeListener(onRangeListener listener) {
        mListener = listener;
    }

    public void setSlideMaxValue(int max) {
        // Current values are not re-clamped here, so set both bounds before setting the current
        // values.
        mSlideMax = max;
        invalidate();
    }

    public void setSlideMinValue(int min) {
        mSlideMin = min;
        invalidate();
    }

    public void setCurrentMaxValue(int value) {
        // Clamped to whatever bounds are set at the time of the call.
        mCurMax = clamp(value);
        invalidate();
    }

    public void setCurrentMinValue(int value) {
        mCurMin = clamp(value);
        invalidate();
    }

    private float clamp(float value) {
        return Math.max(mSlideMin, Math.min(mSlideMax, value));
    }

    private float radius() {
        // A 40 px tall view gives r = 10: thumbs 20 px across and a 5 px track stroke.
        return getHeight() / 4f;
    }

    private float toX(float value) {
        float r = radius();
        float range = mSlideMax - mSlideMin;
        // Example: width 220 and height 40 give r = 10 and a track from 10 to 210. Value 50 on
        // 0..100 maps to 10 + 0.5 × 200 = 110. An empty or inverted range puts every value at the
        // left end instead of dividing by zero.
        return r + (range <= 0 ? 0 : (value - mSlideMin) / range * (getWidth() - 2 * r));
    }

    private float toValue(float x) {
        float r = radius();
        float width = getWidth() - 2 * r;
        // Inverse of toX. Touches beyond either end of the track clamp to the bounds, and a
        // zero-width track gives the minimum.
        return clamp(mSlideMin + (width <= 0 ? 0 : (x - r) / width * (mSlideMax - mSlideMin)));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float r = radius();
        // The track stroke is half the thumb radius.
        mPaint.setStrokeWidth(r / 2);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(r, cy, getWidth() - r, cy, mPaint);
        mPaint.setColor(isEnabled() ? 0xFF3F8CE8 : Color.GRAY);
        canvas.drawLine(toX(mCurMin), cy, toX(mCurMax), cy, mPaint);
        // The thumbs are drawn after the selected segment, in the same colour, so they sit on top
        // of it.
        canvas.drawCircle(toX(mCurMin), cy, r, mPaint);
        canvas.drawCircle(toX(mCurMax), cy, r, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar does not consume the touch, so the event passes on to other views.
            return false;
        }
        // Computed for every action, since down and move both use it.
        float value = toValue(event.getX());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 取离按下位置较近的滑块
                mDragging = Math.abs(value - mCurMin) <= Math.abs(value - mCurMax) ? 1 : 2;
                // Stops a scrolling parent from taking over the gesture while a thumb is being
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                if (mDragging == 1) {
                    // The lower thumb stops at the upper one. For example, with max 60, dragging
                    // the lower thumb to 80 leaves it at 60. The upper thumb is held at or above
                    // the lower one in the same way.
                    mCurMin = Math.min(value, mCurMax);
                } else if (mDragging == 2) {
                    mCurMax = Math.max(value, mCurMin);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Reports only when a thumb was being dragged, then resets mDragging so a stray up
                // event reports nothing.
                if (mDragging != 0 && mListener != null) {
                    mListener.onRange(mCurMin, mCurMax);
                }
                mDragging = 0;
                return true;
            default:
                return true;
        }
    }
}
