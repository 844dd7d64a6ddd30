/*
 * Ring gauge: a faint full circle with a white arc drawn over it from the top, clockwise, sweeping
 * the percentage from setValue. The stroke width scales with the view's shorter side.
 */
package com.galmevo.homeserver.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 家居服务器面板: 硬盘已用百分比的圆环
 */
public class HomeServerPanelView extends View {
    private static final float STROKE_SCALE = 0.08f;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mRect = new RectF();
    private int mValue;

    public HomeServerPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 设置已用百分比
     *
     * @param value 0~100
     */
    public void setValue(int value) {
        // Clamped so the sweep stays within 0 to 360 degrees: 150 becomes 100 and -5 becomes 0.
        mValue = Math.max(0, Math.min(100, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) * STROKE_SCALE;
        mPaint.setStrokeWidth(stroke);
        // Inset by a whole stroke width on each side, because half of the stroke is drawn outside
        // the oval; this keeps the ring inside the view.
        mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        mPaint.setColor(0x4DFFFFFF);
        canvas.drawArc(mRect, 0, 360, false, mPaint);
        mPaint.setColor(Color.WHITE);
        // -90 degrees is the top of the circle. The float division keeps fractions: 25 sweeps 90
        // degrees, 33 sweeps 118.8.
        canvas.drawArc(mRect, -90, mValue * 360 / 100f, false, mPaint);
    }
}
