/*
 * Draws a grey full ring and, over it, an arc in the main colour that starts at the top and runs
 * clockwise through progress/max of 360 degrees. setMax ignores values of 0 or below, so the
 * division in onDraw always has a positive divisor. setProgress clamps its value into 0..max using
 * the max in force at that moment.
 */
package com.galmevo.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 圆环进度: 从正上方顺时针画出已完成部分
 */
public class CustomDonutProgress extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMax = 100;
    private int mProgress;

    public CustomDonutProgress(Context context) {
        this(context, null);
    }

    public CustomDonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        if (max > 0) {
            mMax = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // With max 100, a value of 150 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(mMax, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 10;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke width is taken off so the stroke, which is centred on the path, stays inside
        // the view. With size 200 and stroke 20, the radius is 90 and the outer edge reaches 100.
        float radius = (size - stroke) / 2;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_black_10));
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_main));
        // -90 degrees is the top of the ring. For example, 25 of 100 sweeps 90 degrees, ending at
        // the right side.
        canvas.drawArc(mRect, -90, 360f * mProgress / mMax, false, mPaint);
    }
}
