/*
 * A horizontal slider over whole numbers. Progress is clamped to [mMin, mMax] and mapped linearly
 * onto a track inset by the thumb radius, and a touch maps x back to the nearest value and reports
 * through onProgressChanged, which subclasses extend. onDraw draws the track, the filled part,
 * optional section dots, and the outlined thumb, then calls the onDrawThumb hook.
 * getExtraTopHeight lets subclasses reserve height above the thumb.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 横向分段拖动条: 进度为最小值到最大值之间的整数, 可在每个分段处画圆点
 */
public class CustomSeekBarSection extends View {
    /** 分段数超过该值时不画分段圆点 */
    private static final int MAX_SECTION_DOTS = 30;

    /**
     * Shared with subclasses, and onDraw sets style, width and color again on each pass.
     */
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMin = 0;
    private int mMax = 100;
    private int mProgress;
    private boolean mSectionEnable;
    @ColorInt
    private int mProgressColor;
    @ColorInt
    private int mThumbStrokeColor = Color.TRANSPARENT;
    /**
     * Also counted in the measured height.
     */
    private int mThumbStrokeWidth;
    protected final int mThumbRadius;
    private final int mTrackHeight;
    private OnProgressChangedListener mListener;

    public CustomSeekBarSection(Context context) {
        this(context, null);
    }

    public CustomSeekBarSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = SysUtils.Dimen.dp2px(context, 10);
        mTrackHeight = SysUtils.Dimen.dp2px(context, 3);
        mProgressColor = ThemeManager.getColor(R.color.comm_main);
    }

    public void setMaxProgress(int max) {
        mMax = max;
        // Clamps the current progress into the new range, and if max is below min the result is
        // min: min 10 and max 5 give 10.
        setProgress(mProgress);
    }

    public void setMinProgress(int min) {
        mMin = min;
        setProgress(mProgress);
    }

    /**
     * 代码设置进度不回调监听
     */
    public void setProgress(int progress) {
        // Clamps the value, so with range 0..100, setProgress(150) stores 100.
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    /**
     * @param enable 是否在每个分段处画圆点
     */
    public void setSectionEnable(boolean enable) {
        mSectionEnable = enable;
        invalidate();
    }

    public void setProgressColor(@ColorInt int color) {
        mProgressColor = color;
        invalidate();
    }

    protected void setThumbStrokeInner(int width, @ColorInt int color) {
        mThumbStrokeWidth = width;
        mThumbStrokeColor = color;
        invalidate();
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mListener = listener;
    }

    protected float getTrackLeft() {
        // The track is inset by the thumb radius, so a thumb at either end stays inside the
        // padding.
        return getPaddingLeft() + mThumbRadius;
    }

    protected float getTrackRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    /**
     * 滑块中心的纵坐标
     */
    protected float getThumbY() {
        int top = getPaddingTop() + getExtraTopHeight();
        // Centered in the space left below the extra top height.
        return top + (getHeight() - getPaddingBottom() - top) / 2f;
    }

    private float progressToX(int progress) {
        int range = mMax - mMin;
        // A zero or negative range maps everything to the left end instead of dividing by zero.
        // Min 0, max 10 and progress 5 give a ratio of 0.5, the track's midpoint.
        float ratio = range <= 0 ? 0 : (progress - mMin) / (float) range;
        return getTrackLeft() + (getTrackRight() - getTrackLeft()) * ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits the thumb diameter plus the outline width on each side, plus the extra top
        // space.
        int height = getPaddingTop() + getPaddingBottom() + 2 * (mThumbRadius + mThumbStrokeWidth)
                + getExtraTopHeight();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    /**
     * 子类在滑块上方需要的高度
     */
    protected int getExtraTopHeight() {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getThumbY();
        float thumbX = progressToX(mProgress);
        mPaint.setStyle(Paint.Style.FILL);
        // A line's thickness comes from the stroke width even under FILL, and the round cap rounds
        // the track ends.
        mPaint.setStrokeWidth(mTrackHeight);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_black_10));
        canvas.drawLine(getTrackLeft(), y, getTrackRight(), y, mPaint);
        mPaint.setColor(mProgressColor);
        canvas.drawLine(getTrackLeft(), y, thumbX, y, mPaint);

        int range = mMax - mMin;
        // Dots are drawn only for 1 to 30 steps, one per value, so range 0..100 draws none. Values
        // up to the progress take the progress color.
        if (mSectionEnable && range > 0 && range <= MAX_SECTION_DOTS) {
            for (int i = mMin; i <= mMax; i++) {
                mPaint.setColor(i <= mProgress ? mProgressColor : ThemeManager.getColor(R.color.comm_black_20));
                canvas.drawCircle(progressToX(i), y, mTrackHeight * 1.5f, mPaint);
            }
        }

        mPaint.setColor(isEnabled() ? Color.WHITE : ThemeManager.getColor(R.color.comm_gray));
        canvas.drawCircle(thumbX, y, mThumbRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        // The outline is at least 1 px, and it falls back to the progress color when no stroke
        // color is set.
        mPaint.setStrokeWidth(Math.max(1, mThumbStrokeWidth));
        mPaint.setColor(mThumbStrokeColor != Color.TRANSPARENT ? mThumbStrokeColor : mProgressColor);
        canvas.drawCircle(thumbX, y, mThumbRadius, mPaint);
        onDrawThumb(canvas, thumbX, y);
    }

    /**
     * 子类在滑块处补充绘制
     */
    protected void onDrawThumb(Canvas canvas, float thumbX, float thumbY) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        // Stops a scrolling parent from taking over the drag.
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float width = getTrackRight() - getTrackLeft();
        // A touch anywhere sets the progress, not only on the thumb: track left 20 and width 200
        // put x = 120 at ratio 0.5, which is 5 on a 0..10 range.
        float ratio = width <= 0 ? 0 : (event.getX() - getTrackLeft()) / width;
        int progress = Math.round(mMin + ratio * (mMax - mMin));
        progress = Math.max(mMin, Math.min(mMax, progress));
        boolean finish = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // Notifies on each value change while dragging, and always on up or cancel even if
        // unchanged, so each gesture ends with one finish call.
        if (progress != mProgress || finish) {
            mProgress = progress;
            invalidate();
            onProgressChanged(finish);
        }
        return true;
    }

    /**
     * 用户拖动引起的变化
     *
     * @param finish true 手指已抬起
     */
    protected void onProgressChanged(boolean finish) {
        // fromUser is always true here, since only onTouchEvent calls this method.
        if (mListener != null) {
            mListener.onChanged(this, true, finish);
        }
    }

    /**
     * 进度变化监听
     */
    public interface OnProgressChangedListener {
        /**
         * @param fromUser 是否用户拖动
         * @param isFinish 拖动是否结束
         */
        void onChanged(CustomSeekBarSection seekBar, boolean fromUser, boolean isFinish);
    }
}
