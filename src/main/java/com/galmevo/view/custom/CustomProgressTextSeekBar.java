/*
 * Extends CustomSeekBarSection with a value label above the thumb and a finish-only callback.
 * getExtraTopHeight reserves room for the label, onDrawThumb paints getProgress there, and
 * onProgressChanged calls the base listener first, then the finish listener.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * 滑块上方显示进度值的拖动条, 拖动结束时回调
 */
public class CustomProgressTextSeekBar extends CustomSeekBarSection {
    private boolean mShowProgressText = true;
    private CustomHSeekBarProgressListener mFinishListener;

    public CustomProgressTextSeekBar(Context context) {
        this(context, null);
    }

    public CustomProgressTextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // mPaint is shared with the base class, whose onDraw changes style, stroke and color but
        // never text size or alignment, so these settings persist.
        mPaint.setTextSize(ThemeManager.getDimens(R.dimen.bsvw_font_small));
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIsShowProgressText(boolean show) {
        mShowProgressText = show;
        // The layout is requested again because the label changes the measured height.
        requestLayout();
        invalidate();
    }

    public void setSeekBarEnable(boolean enable) {
        setEnabled(enable);
        invalidate();
    }

    public void setBarColor(@ColorInt int color) {
        setProgressColor(color);
    }

    /**
     * @param width 滑块边框宽度, 单位px
     */
    public void setThumbStroke(int width, @ColorInt int color) {
        setThumbStrokeInner(width, color);
    }

    public void setProgressChangeFinishListener(CustomHSeekBarProgressListener listener) {
        mFinishListener = listener;
    }

    @Override
    protected int getExtraTopHeight() {
        // The cast binds first, so a 24.6 px text size becomes 24 × 3 / 2 = 36 px.
        return mShowProgressText ? (int) mPaint.getTextSize() * 3 / 2 : 0;
    }

    @Override
    protected void onDrawThumb(Canvas canvas, float thumbX, float thumbY) {
        if (mShowProgressText) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ThemeManager.getColor(R.color.comm_black_60));
            // The baseline sits 1.5 thumb radii above the thumb center.
            canvas.drawText(String.valueOf(getProgress()), thumbX, thumbY - mThumbRadius * 1.5f, mPaint);
        }
    }

    @Override
    protected void onProgressChanged(boolean finish) {
        super.onProgressChanged(finish);
        // This fires only for finger up or cancel, since setProgress in code never reaches this
        // method.
        if (finish && mFinishListener != null) {
            mFinishListener.seekBarProgressListener(getProgress());
        }
    }

    /**
     * 拖动结束监听
     */
    public interface CustomHSeekBarProgressListener {
        void seekBarProgressListener(int curProgress);
    }
}
