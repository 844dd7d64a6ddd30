/*
 * Extends the support ViewPager with timed page turns on a main-thread handler: startAutoScroll
 * posts mScrollRunnable, which turns one page and reposts itself every mInterval ms while
 * mAutoScroll is true. The constructor swaps the pager's private scroller for a DurationScroller,
 * so automatic turns can run slower than swipes. Touch handling can block input entirely, pause
 * auto scroll from finger down to finger up, and, in cycle border mode, jump from the first page
 * to the last or back on an edge swipe. Detaching from the window removes pending turns, and
 * attaching again restarts them if auto scroll was on.
 */
package com.ixnezo.viewpager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * 自动翻页的ViewPager: 按间隔翻到下一页, 可循环; 可禁止触摸, 触摸时可暂停自动翻页。
 */
public class AutoScrollViewPager extends ViewPager {
    public static final int SLIDE_BORDER_MODE_NONE = 0;
    public static final int SLIDE_BORDER_MODE_CYCLE = 1;
    private static final int DEF_INTERVAL_MS = 1500;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mInterval = DEF_INTERVAL_MS;
    private boolean mCycle = true;
    private boolean mTouchEnable = true;
    private boolean mStopScrollWhenTouch = true;
    private int mSlideBorderMode = SLIDE_BORDER_MODE_NONE;
    private boolean mAutoScroll;
    private boolean mPausedByTouch;
    private float mDownX;
    private DurationScroller mScroller;

    /**
     * mAutoScroll is checked on each run, so a turn already queued when stopAutoScroll runs does
     * nothing and the chain ends.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mAutoScroll) {
                return;
            }
            scrollOnce();
            mHandler.postDelayed(this, mInterval);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ViewPager没有设置翻页时长的接口, 替换其滚动器
        try {
            // Reads the private fields by name. If either cannot be read, mScroller stays null:
            // pages still turn, but the duration factor has no effect.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            // Reuses the pager's own interpolator, so only the duration changes.
            mScroller = new DurationScroller(context, (Interpolator) interpolator.get(null));
            field.set(this, mScroller);
        } catch (Exception e) {
            mScroller = null;
        }
    }

    private void scrollOnce() {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With zero or one page there is nothing to turn to.
        if (count <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (mScroller != null) {
            // The flag is set only around these setCurrentItem calls, so only scrolls started here
            // are stretched and user swipes keep their normal duration.
            mScroller.mAutoScrolling = true;
        }
        if (next < count) {
            setCurrentItem(next, true);
        } else if (mCycle) {
            setCurrentItem(0, true);
        }
        if (mScroller != null) {
            mScroller.mAutoScrolling = false;
        }
    }

    public void setInterval(int intervalMs) {
        mInterval = intervalMs;
    }

    /** 自动翻页动画时长的倍数 */
    public void setAutoScrollDurationFactor(int factor) {
        if (mScroller != null) {
            mScroller.mFactor = factor;
        }
    }

    public void setSlideBorderMode(int mode) {
        mSlideBorderMode = mode;
    }

    public void setCycle(boolean cycle) {
        mCycle = cycle;
    }

    public void setTouchEnable(boolean enable) {
        mTouchEnable = enable;
    }

    /** 手指按下时是否暂停自动翻页, 抬起后恢复 */
    public void setStopScrollWhenTouch(boolean stop) {
        mStopScrollWhenTouch = stop;
    }

    public void startAutoScroll() {
        startAutoScroll(mInterval);
    }

    /** 首次翻页在delayMs之后, 之后按间隔翻页 */
    public void startAutoScroll(int delayMs) {
        mAutoScroll = true;
        // Removing first keeps repeated calls from queuing several runnables, which would turn
        // pages more often than the interval.
        mHandler.removeCallbacks(mScrollRunnable);
        mHandler.postDelayed(mScrollRunnable, delayMs);
    }

    public void stopAutoScroll() {
        mAutoScroll = false;
        mHandler.removeCallbacks(mScrollRunnable);
    }

    public boolean isAutoScroll() {
        return mAutoScroll;
    }

    @Override
    protected void onDetachedFromWindow() {
        // mAutoScroll is left as it is, so onAttachedToWindow can restart with the full interval.
        mHandler.removeCallbacks(mScrollRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mAutoScroll) {
            startAutoScroll();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pausing on touch requires touch to be enabled. mPausedByTouch ensures that up or cancel
        // resumes only a pause caused by the gesture, not a stop requested by the caller.
        if (mStopScrollWhenTouch && mTouchEnable) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN && mAutoScroll) {
                mPausedByTouch = true;
                stopAutoScroll();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mPausedByTouch) {
                mPausedByTouch = false;
                startAutoScroll();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mTouchEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mTouchEnable) {
            return false;
        }
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With 5 pages, a swipe right on page 0 that is longer than the touch slop jumps to page 4
        // without animation, and a swipe left on page 4 jumps to page 0. The event still goes to
        // the superclass afterwards.
        if (mSlideBorderMode == SLIDE_BORDER_MODE_CYCLE && count > 1) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = ev.getX();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                // 首页右滑到末页, 末页左滑到首页
                int current = getCurrentItem();
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (current == 0 && ev.getX() - mDownX > slop) {
                    setCurrentItem(count - 1, false);
                } else if (current == count - 1 && mDownX - ev.getX() > slop) {
                    setCurrentItem(0, false);
                }
            }
        }
        return super.onTouchEvent(ev);
    }

    private static class DurationScroller extends Scroller {
        private int mFactor = 1;
        private boolean mAutoScrolling;

        DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Automatic turns last duration times mFactor, so a 250 ms scroll with factor 3 takes
            // 750 ms.
            super.startScroll(startX, startY, dx, dy, mAutoScrolling ? duration * mFactor : duration);
        }
    }
}
