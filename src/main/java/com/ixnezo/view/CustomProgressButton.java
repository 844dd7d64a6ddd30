/*
 * Draws a button with centred text inside a circular outline made of two stroked rings: a
 * background ring and a face ring painted over it, starting at the style's angle. onDraw fits the
 * ring's square into the smaller view dimension, then lets the text view draw its text on top.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 圆形文字按钮, 外圈为描边: 底圈和前景圈, 前景圈从左侧或顶部开始画。
 */
public class CustomProgressButton extends AppCompatTextView {

    /** 前景圈的起点 */
    public enum ProgressStyle {
        /**
         * Start angles are in Canvas degrees, with 0 at the right and growing clockwise, so 180 is
         * the left and 270 the top.
         */
        leftStart(180f), topStart(270f);

        final float startAngle;

        ProgressStyle(float startAngle) {
            this.startAngle = startAngle;
        }
    }

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFacePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private ProgressStyle mStyle = ProgressStyle.topStart;

    public CustomProgressButton(Context context) {
        this(context, null);
    }

    public CustomProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mFacePaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setColor(Color.LTGRAY);
        mFacePaint.setColor(Color.WHITE);
        // The default stroke is 2dp. A single size drives both paints so the two rings coincide.
        setStrokeSize((int) (2 * context.getResources().getDisplayMetrics().density));
    }

    public void setStrokeSize(int size) {
        mBgPaint.setStrokeWidth(size);
        mFacePaint.setStrokeWidth(size);
        invalidate();
    }

    public void setProgressStyle(ProgressStyle style) {
        mStyle = style;
        invalidate();
    }

    public void setStrokeFaceColor(int color) {
        mFacePaint.setColor(color);
        invalidate();
    }

    public void setStrokeBackgroundColor(int color) {
        mBgPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ring's rect is inset by half the stroke so the centred stroke stays inside the view.
        // A 100x80 view with a 4 px stroke gives size 80 and a rect from (12,2) to (88,78).
        float half = mBgPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        mRect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawArc(mRect, 0, 360, false, mBgPaint);
        // The face ring is drawn after the background ring, so it covers it.
        canvas.drawArc(mRect, mStyle.startAngle, 360, false, mFacePaint);
        // The text is drawn last so it sits above both rings.
        super.onDraw(canvas);
    }
}
