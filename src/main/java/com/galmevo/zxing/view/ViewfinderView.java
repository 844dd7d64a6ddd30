/*
 * Draws a centred square frame, two thirds of the view's shorter side, over the camera preview. It
 * dims the four bands around the square, outlines it, and writes the optional description below
 * it. The frame is worked out again in every onDraw from the current size, so setScanDesc and
 * drawViewfinder only need to invalidate.
 */
package com.galmevo.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 覆盖在相机预览上的取景框：框外半透明遮罩，框下方显示扫描说明
 */
public final class ViewfinderView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mFrame = new Rect();
    private String mScanDesc;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 14 times scaledDensity is 14sp in pixels; at a density of 3.0 this gives 42 px.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setScanDesc(String desc) {
        mScanDesc = desc;
        invalidate();
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // For 1080 by 1920: side is 720 and the frame is (180, 600, 900, 1320).
        int side = Math.min(w, h) * 2 / 3;
        mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_black_60));
        // The top and bottom bands span the full width, and the side bands span only from
        // frame.top to frame.bottom, so no pixel is dimmed twice.
        canvas.drawRect(0, 0, w, mFrame.top, mPaint);
        canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mPaint);
        canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mPaint);
        canvas.drawRect(0, mFrame.bottom, w, h, mPaint);

        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_main));
        canvas.drawRect(mFrame, mPaint);

        if (mScanDesc != null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ThemeManager.getColor(R.color.comm_white));
            // The text is centred on w / 2 because of Align.CENTER, with its baseline two text
            // heights below the frame; at 42 px that is 84 px below.
            canvas.drawText(mScanDesc, w / 2f, mFrame.bottom + mPaint.getTextSize() * 2, mPaint);
        }
    }
}
