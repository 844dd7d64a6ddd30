/*
 * Vertical slider drawn as a thin rounded track, with a brighter fill from the thumb down, a round
 * thumb and an optional label above it. Progress is kept in [mMin, mMax]. progressToY maps
 * progress to a y between getBarTop and getBarBottom, and onTouchEvent maps a touch y back to
 * progress in the same way. The bar is inset by the thumb radius at both ends so the thumb stays
 * inside the padded height.
 */
package com.galmevo.view.custom.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 竖直的亮度条: 底部为最小值, 向上拖动增大. 代码设置进度不回调监听
 */
public class LightVerticalSeekBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mMin = 0;
    private int mMax = 100;
    private int mProgress;
    @ColorInt
    private int mProgressBarColor = Color.WHITE;
    @ColorInt
    private int mThumbColor = Color.WHITE;
    @ColorInt
    private int mThumbStrokeColor = Color.TRANSPARENT;
    private boolean mDrawProgressText;
    /** 暂停状态: 进度条变暗 */
    private boolean mPaused;
    private final int mThumbRadius;
    private final int mBarWidth;
    private OnProgressChangeListener mListener;

    public LightVerticalSeekBar(Context context) {
        this(context, null);
    }

    public LightVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Thumb and bar sizes are fixed at construction, converted from dp to px.
        mThumbRadius = SysUtils.Dimen.dp2px(context, 10);
        mBarWidth = SysUtils.Dimen.dp2px(context, 4);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(ThemeManager.getDimens(R.dimen.bsvw_font_small));
    }

    public void setProgress(int progress) {
        // Clamps with min taking priority: with min 10, max 5 and progress 7, min(5,7)=5 and then
        // max(10,5)=10.
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setMinProgress(int min) {
        mMin = min;
        // Re-clamps the current progress into the new range; e.g. raising min above the progress
        // lifts the progress to min.
        setProgress(mProgress);
    }

    public void setMaxProgress(int max) {
        mMax = max;
        setProgress(mProgress);
    }

    public void setProgressBarColor(@ColorInt int color) {
        mProgressBarColor = color;
        invalidate();
    }

    public void setThumbColor(@ColorInt int color) {
        mThumbColor = color;
        invalidate();
    }

    public void setThumbStrokeColor(@ColorInt int color) {
        mThumbStrokeColor = color;
        invalidate();
    }

    /**
     * @param enable 是否在滑块旁显示百分比
     */
    public void setDrawProgressTextEnable(boolean enable) {
        mDrawProgressText = enable;
        invalidate();
    }

    public void setPausedStatus(boolean paused) {
        mPaused = paused;
        invalidate();
    }

    public boolean getPausedStatus() {
        return mPaused;
    }

    public void setProgressChangeListener(OnProgressChangeListener listener) {
        mListener = listener;
    }

    private float getBarTop() {
        return getPaddingTop() + mThumbRadius;
    }

    private float getBarBottom() {
        return getHeight() - getPaddingBottom() - mThumbRadius;
    }

    private float progressToY(int progress) {
        int range = mMax - mMin;
        // A zero or negative range gives ratio 0, which puts the thumb at the bottom and avoids
        // division by zero.
        float ratio = range <= 0 ? 0 : (progress - mMin) / (float) range;
        // E.g. range 0 to 100, progress 25, bar from y=10 to y=210: 210 - 200*0.25 = 160.
        return getBarBottom() - (getBarBottom() - getBarTop()) * ratio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float thumbY = progressToY(mProgress);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mProgressBarColor);
        // Alpha is set after setColor because setColor replaces the alpha. The full track is
        // faint, 80 or 40 when paused.
        mPaint.setAlpha(mPaused ? 40 : 80);
        mRect.set(cx - mBarWidth / 2f, getBarTop(), cx + mBarWidth / 2f, getBarBottom());
        canvas.drawRoundRect(mRect, mBarWidth / 2f, mBarWidth / 2f, mPaint);
        mPaint.setAlpha(mPaused ? 120 : 255);
        // Reuses the track rect with only its top moved, so the bright part runs from the thumb to
        // the bottom.
        mRect.top = thumbY;
        canvas.drawRoundRect(mRect, mBarWidth / 2f, mBarWidth / 2f, mPaint);

        mPaint.setColor(mThumbColor);
        canvas.drawCircle(cx, thumbY, mThumbRadius, mPaint);
        // A transparent stroke colour means no outline is drawn.
        if (mThumbStrokeColor != Color.TRANSPARENT) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Math.max(1, mThumbRadius / 5f));
            mPaint.setColor(mThumbStrokeColor);
            canvas.drawCircle(cx, thumbY, mThumbRadius, mPaint);
        }
        if (mDrawProgressText) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(mProgressBarColor);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // The label is the raw progress with a percent sign appended. Its baseline is placed
            // so the descenders sit just above the thumb's top edge.
            canvas.drawText(mProgress + "%", cx, thumbY - mThumbRadius - fm.descent, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        // Stops a scrolling parent from intercepting the rest of the drag.
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float height = getBarBottom() - getBarTop();
        // Ratio is measured from the bottom and can fall outside 0 to 1 beyond the bar, so the
        // next line clamps it; e.g. bar 10 to 210 and y=60 gives 0.75, or 75 for 0 to 100.
        float ratio = height <= 0 ? 0 : (getBarBottom() - event.getY()) / height;
        int progress = Math.max(mMin, Math.min(mMax, Math.round(mMin + ratio * (mMax - mMin))));
        boolean finish = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // During a drag, the listener fires only when the value changes. On UP or CANCEL it always
        // fires, so the final value is reported even if unchanged.
        if (progress != mProgress || finish) {
            mProgress = progress;
            invalidate();
            if (mListener != null) {
                mListener.progressChangeListener(progress, finish);
            }
        }
        // Consumes every event while enabled, so MOVE and UP keep arriving.
        return true;
    }

    /**
     * 拖动进度监听
     */
    public interface OnProgressChangeListener {
        /**
         * @param progress 当前进度
         * @param isFinish 用户拖动是否结束(手指抬起)
         */
        void progressChangeListener(int progress, boolean isFinish);
    }
}
