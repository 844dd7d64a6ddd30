/*
 * Draws a disc split into mButtonCount equal wedges and turns taps into wedge indexes. findButton
 * maps a touch point to an index by its clockwise angle from straight up. onTouchEvent remembers
 * the wedge pressed on down and reports a click only when the finger lifts on that same wedge.
 * onDraw highlights the pressed wedge.
 */
package com.galmevo.scrm.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 花瓣按键: 圆盘等分成若干按键, 第 0 个在正上方, 顺时针排列 (4 个时: 上, 右, 下, 左)
 */
public class CircleFlowerBtnView extends View {
    /** 按键点击回调 */
    public interface OnBtnClickListener {
        void onClick(int btnIndex);
    }

    private static final float GAP_DEGREE = 4f;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private int mButtonCount = 1;
    private int mPressedIndex = -1;
    private OnBtnClickListener mListener;

    public CircleFlowerBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonCount(int count) {
        // A count below 1 is raised to 1, so the divisions by mButtonCount in findButton and
        // onDraw never divide by zero.
        mButtonCount = Math.max(1, count);
        invalidate();
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        mListener = listener;
    }

    /** 触点所在的按键, 圆外为 -1 */
    private int findButton(float x, float y) {
        float dx = x - getWidth() / 2f;
        float dy = y - getHeight() / 2f;
        // The radius is half of the shorter side, the same circle that onDraw fills, so touches in
        // the corners return -1.
        if (Math.hypot(dx, dy) > Math.min(getWidth(), getHeight()) / 2f) {
            return -1;
        }
        // 从正上方顺时针的角度, 每个按键以自己的方向为中心
        double degree = (Math.toDegrees(Math.atan2(dx, -dy)) + 360 + 180d / mButtonCount) % 360;
        return (int) (degree * mButtonCount / 360);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = findButton(event.getX(), event.getY());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPressedIndex = index;
                invalidate();
                // Returning false for a down outside the disc means Android sends this view no
                // later events of that gesture.
                return index >= 0;
            case MotionEvent.ACTION_UP:
                // A lift outside the disc, or on a wedge other than the one pressed, sends no
                // click; either way, the case falls through to clear the highlight.
                if (index >= 0 && index == mPressedIndex && mListener != null) {
                    mListener.onClick(index);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mPressedIndex = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        mRect.set(getWidth() / 2f - radius, getHeight() / 2f - radius,
                getWidth() / 2f + radius, getHeight() / 2f + radius);
        float sweep = 360f / mButtonCount;
        for (int i = 0; i < mButtonCount; i++) {
            mPaint.setColor(i == mPressedIndex ? 0x66FFFFFF : 0x33FFFFFF);
            // Canvas angles start at 3 o'clock and run clockwise, so -90 is straight up. Wedge i
            // is centred at -90 + i·sweep and trimmed by GAP_DEGREE/2 on each side. With 4
            // buttons, wedge 0 starts at -133 and sweeps 86 degrees.
            canvas.drawArc(mRect, -90 - sweep / 2 + i * sweep + GAP_DEGREE / 2, sweep - GAP_DEGREE, true, mPaint);
        }
    }
}
