/*
 * Extends DrawerLayout to remember the last request to disallow intercepting touches. During a
 * multi-finger gesture, if a child had disallowed interception, the flag is lifted just for
 * dispatching each event and then set again. Single-finger events pass through unchanged, and each
 * ACTION_DOWN clears the remembered flag.
 */
package com.galmevo.view.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OverDrawerLayout extends DrawerLayout {

    /**
     * Mirrors the last value passed to requestDisallowInterceptTouchEvent.
     */
    private boolean mIsDisallowIntercept = false;

    public OverDrawerLayout(Context context) {
        super(context);
    }

    public OverDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int count = ev.getPointerCount();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Cleared on every new gesture, matching the reset ViewGroup applies to its own flag
            // on ACTION_DOWN.
            mIsDisallowIntercept = false;
        }
        if (count > 1 && mIsDisallowIntercept) {
            //多指操作，争抢不禁用
            requestDisallowInterceptTouchEvent(false);
            // Lifting the flag lets DrawerLayout intercept this multi-finger event; setting it
            // back keeps the child's request for later events.
            boolean ret = super.dispatchTouchEvent(ev);
            requestDisallowInterceptTouchEvent(true);
            return ret;
        } else {
            //单指操作，默认不争抢
            return super.dispatchTouchEvent(ev);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Records the request before passing it on, so dispatchTouchEvent knows whether a child
        // asked.
        mIsDisallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }
}
