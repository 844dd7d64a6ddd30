/*
 * A horizontal picker that draws the values around the selected one in a row, fading with distance
 * from the centre. Its state is the selected index mValue plus a pixel offset mOffset. scrollByPx
 * adds to the offset and steps the index each time the offset passes half an item width.
 * computeScroll drives flings, snap-backs and tap scrolls from the OverScroller through that same
 * method. The finish callback fires when the motion settles on a value different from the one at
 * touch down. Nothing responds until setMaxValue sets a non-negative maximum.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.galmevo.common.CommSoundHelper;

/**
 * 水平滚轮选择器: 一行文字, 中间一项为选中项(值为其下标, 0到最大值)。
 * 滚动中选中项变化时回调OnValueChangeListener, 用户滚动停止且值变化时回调OnValueChangeFinishListener;
 * 代码设置值不回调。
 */
public class HorizontalWheelView extends View {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
    public static final int SCROLL_STATE_FLING = 2;

    public interface OnValueChangeListener {
        void onValueChange(HorizontalWheelView wheelView, int oldVal, int newVal);
    }

    public interface OnValueChangeFinishListener {
        void onValueChange(HorizontalWheelView wheelView, int value);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private VelocityTracker mVelocityTracker;

    private String[] mDisplayedValues = new String[0];
    /**
     * -1 means no range yet: touches, scrolling and setValue are ignored and no text is drawn
     * until a maximum is set.
     */
    private int mMaxValue = -1;
    private boolean mWrap = true;
    private int mWheelItemCount = 3;
    private int mNormalTextColor = Color.BLACK;
    private boolean mSoundEnable = false;

    private int mValue = 0;
    private int mValueAtDown;
    /** 相对当前值的像素偏移, 向左为正 */
    private int mOffset = 0;
    private float mLastX;
    private float mDownX;
    private int mScrollState = SCROLL_STATE_IDLE;
    private int mLastScrollerX;

    private OnValueChangeListener mChangeListener;
    private OnValueChangeFinishListener mFinishListener;

    public HorizontalWheelView(Context context) {
        this(context, null);
    }

    public HorizontalWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mPaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the size 18 follow the user's font scale, like sp.
        mPaint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setDisplayedValues(String[] values) {
        mDisplayedValues = values != null ? values : new String[0];
        invalidate();
    }

    public void setMaxValue(int max) {
        mMaxValue = max;
        if (mValue > max) {
            // Only ever lowers the value; when max is negative the value becomes 0.
            mValue = Math.max(0, max);
        }
        invalidate();
    }

    public void setValue(int value) {
        if (mMaxValue < 0) {
            return;
        }
        // Stops any running motion and clears the offset so the new value sits exactly in the
        // centre; no listener is called.
        mScroller.forceFinished(true);
        mOffset = 0;
        mValue = Math.max(0, Math.min(mMaxValue, value));
        setScrollState(SCROLL_STATE_IDLE);
        invalidate();
    }

    public int getValue() {
        return mValue;
    }

    public int getScrollState() {
        return mScrollState;
    }

    public void setWrapSelectorWheel(boolean wrap) {
        mWrap = wrap;
    }

    /** 同时显示的项数, 取奇数 */
    public void setWheelItemCount(int count) {
        // OR with 1 rounds even counts up: 4 becomes 5, 3 stays 3, and 0 becomes 1.
        mWheelItemCount = Math.max(1, count | 1);
        invalidate();
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
        invalidate();
    }

    /** 滚过一项时是否播放音效 */
    public void setDefaultSoundEnable(boolean enable) {
        mSoundEnable = enable;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnValueChangeFinishListener(OnValueChangeFinishListener listener) {
        mFinishListener = listener;
    }

    private int itemWidth() {
        // A 300 px width with 3 items gives 100 px per item. The result is never 0, because it is
        // used as a divisor.
        return Math.max(1, getWidth() / mWheelItemCount);
    }

    private void setScrollState(int state) {
        mScrollState = state;
    }

    /** 滚动dx像素(向左为正), 越过整项时改变当前值 */
    private void scrollByPx(int dx) {
        if (mMaxValue < 0) {
            return;
        }
        int w = itemWidth();
        mOffset += dx;
        // The index steps once the offset passes half an item, so the centred item is always the
        // nearest; with w=100, an offset of 60 steps the value by one and leaves -40. The loop
        // repeats when one move spans several items.
        while (Math.abs(mOffset) >= w / 2 + 1) {
            int step = mOffset > 0 ? 1 : -1;
            int next = mValue + step;
            // At an end without wrap, the offset is held at half an item, so the edge item can be
            // pulled only half-way, and any fling is stopped. computeScroll then snaps it back.
            if (next < 0 || next > mMaxValue) {
                if (!mWrap) {
                    mOffset = step > 0 ? Math.min(mOffset, w / 2) : Math.max(mOffset, -w / 2);
                    mScroller.forceFinished(true);
                    break;
                }
                // With wrap, stepping past either end lands on the other end; with max 9, 10
                // becomes 0 and -1 becomes 9.
                next = next < 0 ? mMaxValue : 0;
            }
            int old = mValue;
            mValue = next;
            mOffset -= step * w;
            if (mSoundEnable) {
                // The shared sound helper plays once per item step.
                CommSoundHelper.getInstance().playSound(CommSoundHelper.TYPE_HORIZONTAL_WHEEL_SOUD);
            }
            if (mChangeListener != null) {
                mChangeListener.onValueChange(this, old, mValue);
            }
        }
        invalidate();
    }

    private void snap() {
        mLastScrollerX = 0;
        // Animates the leftover offset back to 0 over 200 ms. The scroller's x runs from 0 to
        // -mOffset, and computeScroll feeds the deltas into scrollByPx. Setting the state to FLING
        // is what lets computeScroll run.
        mScroller.startScroll(0, 0, -mOffset, 0, 200);
        setScrollState(SCROLL_STATE_FLING);
        postInvalidateOnAnimation();
    }

    @Override
    public void computeScroll() {
        // Only the FLING state runs the scroller here; while the finger is down, the touch handler
        // moves the wheel.
        if (mScrollState == SCROLL_STATE_IDLE || mScrollState == SCROLL_STATE_TOUCH_SCROLL) {
            return;
        }
        if (mScroller.computeScrollOffset()) {
            int x = mScroller.getCurrX();
            // The scroller reports an absolute position, so only the change since the last frame
            // is applied.
            scrollByPx(x - mLastScrollerX);
            mLastScrollerX = x;
            postInvalidateOnAnimation();
        } else if (mOffset != 0) {
            // When a fling or tap scroll stops off-centre, snap finishes the motion; this branch
            // repeats until the offset is 0.
            snap();
        } else {
            setScrollState(SCROLL_STATE_IDLE);
            // Compared with the value at touch down, so a fling that ends where it started reports
            // nothing.
            if (mValue != mValueAtDown && mFinishListener != null) {
                mFinishListener.onValueChange(this, mValue);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mMaxValue < 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                // A new press during a fling keeps the earlier mValueAtDown, so the finish report
                // compares against the value from before the whole chain of gestures.
                if (mScrollState == SCROLL_STATE_IDLE) {
                    mValueAtDown = mValue;
                }
                mDownX = mLastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Movement within the touch slop is still treated as a possible tap, not a scroll.
                if (mScrollState != SCROLL_STATE_TOUCH_SCROLL && Math.abs(event.getX() - mDownX) > mTouchSlop) {
                    setScrollState(SCROLL_STATE_TOUCH_SCROLL);
                }
                if (mScrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // The finger moving left gives a positive dx, which advances to higher values,
                    // matching the offset's sign.
                    scrollByPx((int) (mLastX - event.getX()));
                    mLastX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in pixels per second, capped at the system maximum.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                int vx = (int) mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (mScrollState != SCROLL_STATE_TOUCH_SCROLL) {
                    // 点击: 点在哪一项就滚到哪一项
                    int items = Math.round((event.getX() - getWidth() / 2f) / itemWidth());
                    mLastScrollerX = 0;
                    mScroller.startScroll(0, 0, items * itemWidth(), 0, 200);
                    setScrollState(SCROLL_STATE_FLING);
                } else if (Math.abs(vx) > mMinFlingVelocity) {
                    mLastScrollerX = 0;
                    // Velocity is negated because the finger moving right, a positive vx, should
                    // lower the value. The bounds are effectively unlimited, since scrollByPx
                    // handles the ends.
                    mScroller.fling(0, 0, -vx, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
                    setScrollState(SCROLL_STATE_FLING);
                } else {
                    snap();
                }
                postInvalidateOnAnimation();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private String textAt(int value) {
        if (mMaxValue < 0) {
            return null;
        }
        if (value < 0 || value > mMaxValue) {
            if (!mWrap) {
                return null;
            }
            // Wraps out-of-range indexes into 0..max and also handles negatives; with max 4, -1
            // gives ((-1 % 5) + 5) % 5 = 4.
            value = ((value % (mMaxValue + 1)) + mMaxValue + 1) % (mMaxValue + 1);
        }
        // An index with no display string is drawn as its number.
        return value < mDisplayedValues.length ? mDisplayedValues[value] : String.valueOf(value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = itemWidth();
        float cy = getHeight() / 2f - (mPaint.descent() + mPaint.ascent()) / 2;
        // One extra item is drawn on each side so items sliding in from the edges show during a
        // scroll; 3 items gives i from -2 to 2.
        int half = mWheelItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = textAt(mValue + i);
            if (text == null) {
                continue;
            }
            // A positive offset means the row has moved left, so it is subtracted from the
            // position.
            float cx = getWidth() / 2f + i * w - mOffset;
            float dist = Math.abs(cx - getWidth() / 2f) / (getWidth() / 2f);
            // Alpha falls linearly with distance from the centre, down to a floor of 20%; halfway
            // to the edge gives 127.
            int alpha = (int) (255 * Math.max(0.2f, 1 - dist));
            mPaint.setColor(mNormalTextColor);
            // setColor replaces the alpha, so the fade has to be applied after it.
            mPaint.setAlpha(alpha);
            canvas.drawText(text, cx, cy, mPaint);
        }
    }
}
