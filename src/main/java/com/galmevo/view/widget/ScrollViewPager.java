/*
 * A ViewPager whose swipe paging can be switched off while setCurrentItem from code still works.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止左右滑动的ViewPager
 */
public class ScrollViewPager extends ViewPager {
    private boolean mScrollable = true;

    public ScrollViewPager(Context context) {
        super(context);
    }

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param scrollable false时不响应滑动, 只能代码切换页面
     */
    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When off, it never intercepts, so children keep their touches.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false when off consumes nothing, so ViewPager neither drags nor flings.
        return mScrollable && super.onTouchEvent(ev);
    }
}
