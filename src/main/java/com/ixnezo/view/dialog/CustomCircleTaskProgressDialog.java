/*
 * Shows a 120dp square on a transparent window, drawing a ring progress bar with a centered
 * percentage. The dialog clamps incoming progress to 0..100 and passes it to its private
 * ProgressView, which stores it and redraws. Each draw paints a faint full ring, then the filled
 * arc and the text.
 */
package com.ixnezo.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.galmevo.airplug.R;

/**
 * 任务进度对话框: 圆环进度和百分比。
 */
public class CustomCircleTaskProgressDialog extends Dialog {
    private final ProgressView mProgressView;

    /**
     * @param cancelOnTouchOutside 点对话框外时是否取消
     */
    public CustomCircleTaskProgressDialog(Activity activity, boolean cancelOnTouchOutside) {
        super(activity);
        // Must come before setContentView, because Android rejects window feature requests after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressView = new ProgressView(activity);
        int size = (int) (120 * activity.getResources().getDisplayMetrics().density);
        setContentView(mProgressView, new android.view.ViewGroup.LayoutParams(size, size));
        setCanceledOnTouchOutside(cancelOnTouchOutside);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /** @param progress 0~100 */
    public void setProgress(int progress) {
        // Clamps out-of-range input, so -5 shows 0% and 150 shows 100%.
        mProgressView.setProgress(Math.max(0, Math.min(100, progress)));
    }

    private static class ProgressView extends View {
        private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mRect = new RectF();
        /**
         * Starts at 0, so a new dialog shows an empty ring and "0%".
         */
        private int mProgress;

        ProgressView(Context context) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            mRingPaint.setStyle(Paint.Style.STROKE);
            mRingPaint.setStrokeWidth(6 * density);
            mTextPaint.setColor(Color.WHITE);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(20 * density);
        }

        void setProgress(int progress) {
            mProgress = progress;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float stroke = mRingPaint.getStrokeWidth();
            // Insets the oval by the stroke width so the stroke, centered on the oval's edge,
            // stays inside the view.
            mRect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
            mRingPaint.setColor(0x66FFFFFF);
            canvas.drawArc(mRect, 0, 360, false, mRingPaint);
            mRingPaint.setColor(getResources().getColor(R.color.main_color));
            // Starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per percent. 25
            // gives 90 degrees, ending at the right.
            canvas.drawArc(mRect, -90, mProgress * 3.6f, false, mRingPaint);
            // ascent is negative, so subtracting half of descent + ascent moves the baseline down
            // until the glyphs are centered. Ascent -18 with descent 5 shifts it 6.5px below
            // center.
            canvas.drawText(mProgress + "%", getWidth() / 2f,
                    getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
    }
}
