/*
 * A vertical picker whose state is mOffset, the scroll position in pixels, equal to value × pitch
 * when at rest. Dragging moves mOffset directly, and on release a tap scrolls to the tapped row, a
 * fast swipe flings with OverScroller, and anything else settles. computeScroll drives the
 * scroller and snaps to a whole row, setOffset keeps mValue equal to the row nearest the center,
 * and onScrollFinished fires the finish listener. The item count is the smaller of mMaxValue + 1
 * and the number of strings, so both must be set before anything shows. With wrap on, positions
 * past either end map back modulo the count.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.galmevo.base.R;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;

import java.util.Arrays;

/**
 * 竖直滚轮选择器: 显示一组文字, 中间一项为选中项(值为其下标, 0到最大值).
 * 滚动中选中项变化时回调{@link OnValueChangeListener}, 用户滚动停止且值变化时回调
 * {@link OnValueChangeFinishListener}; 代码设置值不回调.
 */
public class CustomWheelView extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;
    private static final int DEF_ITEM_COUNT = 3;
    private static final int SNAP_DURATION_MS = 300;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;

    private String[] mDisplayedValues = new String[0];
    /**
     * At −1 the count is 0 until setMaxValue runs, so the wheel draws nothing and ignores touch.
     */
    private int mMaxValue = -1;
    private boolean mWrap = true;
    private boolean mWheelStyle;
    private boolean mEnableItemOffset;
    /**
     * The number of visible rows, kept odd by setWheelItemCount so one row sits in the center.
     */
    private int mWheelItemCount = DEF_ITEM_COUNT;
    private int mItemHeight;
    private int mNormalTextSize;
    @ColorInt
    private int mNormalTextColor;
    @ColorInt
    private int mNormalLabelColor;
    @ColorInt
    private int mNormalLineColor;
    @ColorInt
    private int mUnableTextColor = Color.GRAY;
    private String mItemLabel;
    private boolean mMiddSignEnable;
    private boolean mSoundEnable;
    private int mSoundType;

    /** 滚动位置, 等于选中下标乘以条目高度 */
    private float mOffset;
    private int mValue;
    /**
     * The value when the user's gesture began, compared at the end to decide whether the finish
     * listener fires.
     */
    private int mValueOnTouch;
    /**
     * TOUCH_SCROLL while a finger drags, FLING while the scroller animates (flings, taps, snaps
     * and settles), and IDLE otherwise.
     */
    private int mScrollState = SCROLL_STATE_IDLE;
    private float mLastY;
    private float mDownY;
    /**
     * Set on touch down and cleared when a scroll finishes, so code-driven scrolls never reach the
     * finish listener.
     */
    private boolean mFromUser;
    private OnValueChangeListener mChangeListener;
    private OnValueChangeFinishListener mFinishListener;

    public CustomWheelView(Context context) {
        this(context, null);
    }

    public CustomWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mNormalTextSize = ThemeManager.getDimens(R.dimen.bsvw_font_big);
        mNormalTextColor = ThemeManager.getColor(R.color.comm_black_85);
        mNormalLabelColor = mNormalTextColor;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ------------------------------ 数据

    public void setDisplayedValues(String[] values) {
        // null becomes an empty array, and the offset is not realigned here, which
        // resetAndReDrawView does.
        mDisplayedValues = values == null ? new String[0] : values;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
        // Clamps the current value into the new count.
        setValue(mValue);
    }

    private int getCount() {
        // 10 strings with a max value of 4 give 5 items.
        return Math.min(mMaxValue + 1, mDisplayedValues.length);
    }

    public int getValue() {
        return mValue;
    }

    public void setValue(int value) {
        int count = getCount();
        // An empty wheel gives 0, and otherwise the value is clamped: count 5 and value 9 give 4.
        mValue = count <= 0 ? 0 : Math.max(0, Math.min(count - 1, value));
        // During a drag the offset is left alone, so the next move recomputes mValue from the
        // finger. Otherwise any scroll is stopped and the wheel jumps straight to the value, with
        // no listener call.
        if (mScrollState != SCROLL_STATE_TOUCH_SCROLL) {
            mScroller.forceFinished(true);
            mScrollState = SCROLL_STATE_IDLE;
            mOffset = mValue * getPitch();
        }
        invalidate();
    }

    /**
     * 选中内容等于该文字的一项, 找不到时不变
     */
    public void setContentValue(String content) {
        for (int i = 0; i < getCount(); i++) {
            // The first match wins among duplicates, and only the first count entries are
            // searched.
            if (TextUtils.equals(mDisplayedValues[i], content)) {
                setValue(i);
                return;
            }
        }
    }

    public String getContentValue() {
        return getContentValue(mValue);
    }

    public String getContentValue(int index) {
        return index >= 0 && index < getCount() ? mDisplayedValues[index] : "";
    }

    public boolean equalItemContent(String[] values) {
        // Compares the whole array, including entries beyond the count.
        return Arrays.equals(mDisplayedValues, values);
    }

    /**
     * 数据更换后停止滚动, 按当前值重新绘制
     */
    public void resetAndReDrawView() {
        // Forcing IDLE first makes setValue realign the offset even in the middle of a drag.
        mScrollState = SCROLL_STATE_IDLE;
        setValue(mValue);
        requestLayout();
    }

    public int getScrollState() {
        return mScrollState;
    }

    // ------------------------------ 样式

    /**
     * @param wrap 是否首尾循环
     */
    public void setWrapSelectorWheel(boolean wrap) {
        mWrap = wrap;
        // setValue realigns the offset to the value, which matters when wrap is turned off while
        // the offset is outside 0..(count−1)·pitch.
        setValue(mValue);
    }

    /**
     * @param wheelStyle true 离中间越远的项越小越淡, 有滚轮的立体感
     */
    public void setWheelStyle(boolean wheelStyle) {
        mWheelStyle = wheelStyle;
        invalidate();
    }

    /**
     * @param enable true 条目高度按{@link #setItemHeight(int)}, 可见项之间留有间隙; 否则按可见项数均分视图高度
     */
    public void setEnableItemOffset(boolean enable) {
        mEnableItemOffset = enable;
        requestLayout();
    }

    /**
     * @param count 可见项数, 取奇数
     */
    public void setWheelItemCount(int count) {
        // OR-ing with 1 rounds even counts up: 4 becomes 5, 5 stays 5, and 0 becomes 1.
        mWheelItemCount = Math.max(1, count | 1);
        requestLayout();
    }

    public void setItemHeight(int height) {
        mItemHeight = height;
        requestLayout();
    }

    /**
     * @param size 文字大小, 单位px; 超出条目时缩小到条目能放下的大小
     */
    public void setNormalTextSize(int size) {
        mNormalTextSize = size;
        invalidate();
    }

    public void setNormalTextColor(@ColorInt int color) {
        mNormalTextColor = color;
        invalidate();
    }

    public void setNormalLabelColor(@ColorInt int color) {
        mNormalLabelColor = color;
        invalidate();
    }

    /**
     * @param color 选中项上下指示线的颜色
     */
    public void setNormalLineColor(@ColorInt int color) {
        mNormalLineColor = color;
        invalidate();
    }

    public void setUnableTextColor(@ColorInt int color) {
        mUnableTextColor = color;
        invalidate();
    }

    /**
     * @param label 显示在选中项右边的单位等文字
     */
    public void setItemLabel(String label) {
        mItemLabel = label;
        invalidate();
    }

    /**
     * @param enable 是否画出选中项上下的指示线
     */
    public void setMiddSignEnable(boolean enable) {
        mMiddSignEnable = enable;
        invalidate();
    }

    /**
     * @param enable    滚动到新的一项时是否播放提示音
     * @param soundType 提示音类型, 见CommSoundHelper
     */
    public void setDefaultSoundEnable(boolean enable, int soundType) {
        mSoundEnable = enable;
        mSoundType = soundType;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnValueChangeFinishListener(OnValueChangeFinishListener listener) {
        mFinishListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    // ------------------------------ 布局与绘制

    private float getPitch() {
        // An explicit item height applies only with item offset enabled, and otherwise the content
        // height is split by the visible rows: 300 px and 5 rows give 60. Before layout the height
        // is 0, so the fallback matches onMeasure.
        if (mEnableItemOffset && mItemHeight > 0) {
            return mItemHeight;
        }
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (height > 0) {
            return height / (float) mWheelItemCount;
        }
        return mItemHeight > 0 ? mItemHeight : mNormalTextSize * 1.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an explicit item height a row is 1.5 × the text size: 40 px text with 3 rows
        // gives 180 px plus padding.
        int itemHeight = mItemHeight > 0 ? mItemHeight : (int) (mNormalTextSize * 1.5f);
        int height = itemHeight * mWheelItemCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The pitch depends on the height, so the offset is realigned to the value whenever the
        // size changes.
        mOffset = mValue * getPitch();
    }

    private int indexAt(int position) {
        int count = getCount();
        if (mWrap) {
            // The double modulo keeps negative positions positive: with count 5, position −1 gives
            // ((−1 % 5) + 5) % 5 = 4. Without wrap, positions out of range give −1 and are
            // skipped.
            return ((position % count) + count) % count;
        }
        return position >= 0 && position < count ? position : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        float pitch = getPitch();
        if (count <= 0 || pitch <= 0) {
            return;
        }
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float maxWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // centerPos is the row nearest the center, and the loop draws half rows on each side: 5
        // rows give half = 3, so positions centerPos−3 to centerPos+3, where the extra row covers
        // partly visible edges.
        int centerPos = Math.round(mOffset / pitch);
        int half = mWheelItemCount / 2 + 1;
        for (int pos = centerPos - half; pos <= centerPos + half; pos++) {
            int index = indexAt(pos);
            if (index < 0) {
                continue;
            }
            // At offset 120 and pitch 60, position 2 lands exactly on centerY.
            float y = centerY + pos * pitch - mOffset;
            // The distance is 0 at the center and reaches 1 at half pitches away, clamped there.
            float distance = Math.min(1f, Math.abs(y - centerY) / (pitch * (half)));
            // Wheel style shrinks text linearly to 70% at distance 1, and flat style draws every
            // row except the center at 80%.
            float scale = mWheelStyle ? 1f - 0.3f * distance : (pos == centerPos ? 1f : 0.8f);
            // Capped at 70% of the pitch so the text fits its row before scaling.
            float size = Math.min(mNormalTextSize, pitch * 0.7f) * scale;
            String text = mDisplayedValues[index] == null ? "" : mDisplayedValues[index];
            mPaint.setTextSize(size);
            float textWidth = mPaint.measureText(text);
            if (textWidth > maxWidth && textWidth > 0) {
                // Too-wide text is scaled so its width equals the content width.
                mPaint.setTextSize(size * maxWidth / textWidth);
            }
            mPaint.setColor(isEnabled() ? mNormalTextColor : mUnableTextColor);
            // Alpha is set after the color because setColor replaces alpha. The center row is
            // opaque, others are 0.4 in flat style or 0.8 down to 0.2 in wheel style.
            mPaint.setAlpha(pos == centerPos ? 255 : (int) (255 * (mWheelStyle ? 0.8f - 0.6f * distance : 0.4f)));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, mPaint);
            if (pos == centerPos && !TextUtils.isEmpty(mItemLabel)) {
                // The label is drawn at half the item's text size, left-aligned a quarter of its
                // own size to the right of the center text. The alignment is restored for the rows
                // that follow.
                float textRight = centerX + mPaint.measureText(text) / 2;
                mPaint.setTextSize(mPaint.getTextSize() / 2);
                mPaint.setTextAlign(Paint.Align.LEFT);
                mPaint.setColor(isEnabled() ? mNormalLabelColor : mUnableTextColor);
                canvas.drawText(mItemLabel, textRight + mPaint.getTextSize() / 4, y - (fm.ascent + fm.descent) / 2, mPaint);
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
        // A nonzero line color draws the lines even when the middle sign is off. The lines mark
        // the center row's edges at centerY ± pitch/2, with a width of pitch/40 and at least 1 px.
        if (mMiddSignEnable || mNormalLineColor != 0) {
            mPaint.setColor(mNormalLineColor != 0 ? mNormalLineColor : ThemeManager.getColor(R.color.comm_main));
            mPaint.setStrokeWidth(Math.max(1, pitch / 40));
            canvas.drawLine(getPaddingLeft(), centerY - pitch / 2, getWidth() - getPaddingRight(), centerY - pitch / 2, mPaint);
            canvas.drawLine(getPaddingLeft(), centerY + pitch / 2, getWidth() - getPaddingRight(), centerY + pitch / 2, mPaint);
        }
    }

    // ------------------------------ 滚动

    /**
     * 滚动位置变化后更新选中值并回调
     */
    private void setOffset(float offset) {
        int count = getCount();
        float pitch = getPitch();
        if (!mWrap) {
            // Without wrap the offset is clamped to the first through last item: 5 items at pitch
            // 60 give 0..240.
            offset = Math.max(0, Math.min((count - 1) * pitch, offset));
        }
        mOffset = offset;
        // The nearest row becomes the value. Each change plays the sound and calls the change
        // listener once, but setValue never comes through here.
        int index = indexAt(Math.round(offset / pitch));
        if (index >= 0 && index != mValue) {
            int old = mValue;
            mValue = index;
            if (mSoundEnable) {
                CommSoundHelper.getInstance().playSound(mSoundType);
            }
            if (mChangeListener != null) {
                mChangeListener.onValueChange(this, old, index);
            }
        }
        invalidate();
    }

    private void snapToNearest() {
        float pitch = getPitch();
        // Targets the nearest whole row, and startScroll takes integer distances, so any
        // fractional offset is truncated.
        float targetOffset = Math.round(mOffset / pitch) * pitch;
        mScroller.startScroll(0, (int) mOffset, 0, (int) (targetOffset - (int) mOffset), SNAP_DURATION_MS);
        mScrollState = SCROLL_STATE_FLING;
        postInvalidateOnAnimation();
    }

    private void onScrollFinished() {
        mScrollState = SCROLL_STATE_IDLE;
        // Aligns the offset exactly to a row, while mValue was already updated by setOffset during
        // the scroll.
        mOffset = Math.round(mOffset / getPitch()) * getPitch();
        invalidate();
        // Fires only for user gestures whose value differs from mValueOnTouch, so scrolling away
        // and back reports nothing.
        if (mFromUser && mValue != mValueOnTouch && mFinishListener != null) {
            mFinishListener.onValueChange(this, mValue);
        }
        mFromUser = false;
    }

    @Override
    public void computeScroll() {
        // Only the FLING state is driven here, since a drag moves the offset in onTouchEvent.
        if (mScrollState != SCROLL_STATE_FLING) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            setOffset(mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (Math.abs(mOffset - Math.round(mOffset / getPitch()) * getPitch()) >= 1) {
            snapToNearest();
        } else {
            onScrollFinished();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel does not consume the touch.
        if (!isEnabled() || getCount() <= 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                // Touching during a fling keeps the original mValueOnTouch, so a caught and
                // continued fling counts as one gesture.
                if (mScrollState == SCROLL_STATE_IDLE) {
                    mValueOnTouch = mValue;
                }
                mDownY = mLastY = event.getY();
                mScrollState = SCROLL_STATE_TOUCH_SCROLL;
                mFromUser = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up increases the offset, which brings later items to the
                // center.
                setOffset(mOffset + mLastY - event.getY());
                mLastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                // The tracker is released after each gesture and obtained again on the next event.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    // 点击: 选中点击的那一项
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    // Counts rows from the center to the tap: at pitch 60, a tap 130 px below the
                    // center rounds 2.17 to 2, scrolling two rows forward.
                    int steps = Math.round((event.getY() - centerY) / getPitch());
                    mScroller.startScroll(0, (int) mOffset, 0, (int) (steps * getPitch()), SNAP_DURATION_MS);
                } else if (Math.abs(velocity) > mMinFlingVelocity) {
                    int count = getCount();
                    int pitch = (int) getPitch();
                    // Velocity is negated because the offset grows as the finger moves up. With
                    // wrap the bounds are half the int range, effectively unbounded yet clear of
                    // overflow when the start offset is added, and without wrap they span the
                    // first through last item.
                    mScroller.fling(0, (int) mOffset, 0, -velocity, 0, 0,
                            mWrap ? Integer.MIN_VALUE / 2 : 0,
                            mWrap ? Integer.MAX_VALUE / 2 : (count - 1) * pitch);
                } else {
                    // A zero-length, zero-duration scroll sends computeScroll straight to snapping
                    // or finishing.
                    mScroller.startScroll(0, (int) mOffset, 0, 0, 0);
                }
                // Every release path passes through computeScroll in the FLING state, which ends
                // in onScrollFinished.
                mScrollState = SCROLL_STATE_FLING;
                postInvalidateOnAnimation();
                return true;
            default:
                return true;
        }
    }

    /**
     * 滚动中选中项变化
     */
    public interface OnValueChangeListener {
        void onValueChange(CustomWheelView picker, int oldVal, int newVal);
    }

    /**
     * 用户滚动结束, 选中值有变化
     */
    public interface OnValueChangeFinishListener {
        void onValueChange(CustomWheelView picker, int value);
    }
}
