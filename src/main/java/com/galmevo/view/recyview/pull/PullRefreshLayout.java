/*
 * Makes its first child stretch like rubber when dragged past its top or bottom.
 * onInterceptTouchEvent takes over once the finger passes the touch slop in a direction the child
 * can no longer scroll. onTouchEvent then moves the child with translationY at half the finger
 * distance, optionally capped, and animates it back to zero on release or cancel.
 */
package com.galmevo.view.recyview.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉容器: 内容到顶或到底后继续拖动, 内容随手指(阻尼)移动, 松手弹回
 */
public class PullRefreshLayout extends FrameLayout {
    /** 拖动的阻尼, 内容移动距离为手指移动距离乘以该值 */
    private static final float DRAG_RATE = 0.5f;
    private static final long BACK_DURATION_MS = 200;

    public enum Style {
        /** 弹性越界, 不刷新 */
        FLEXIBLE
    }

    private Style mStyle = Style.FLEXIBLE;
    /** 最大拖动距离, 单位px, 小于0不限制 */
    private int mPullMaxDistance = -1;
    private final int mTouchSlop;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setStyle(Style style) {
        mStyle = style;
    }

    public void setPullMaxDistance(int distance) {
        mPullMaxDistance = distance;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        // With no child or with another style, every touch passes through to the child.
        if (content == null || mStyle != Style.FLEXIBLE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop
                        && !content.canScrollVertically(dy > 0 ? -1 : 1)) {
                    mDragging = true;
                    // Tracking restarts from here, so the slop distance is not applied as a sudden
                    // jump.
                    mLastY = ev.getY();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getContent();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only reached when no child took the down event; returning true keeps the rest of
                // the gesture here.
                mDownY = mLastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Stops any bounce back still running, so the new drag continues from the current
                // translation.
                content.animate().cancel();
                // Adds to the current translation rather than measuring from the down point; for
                // example, a 40px finger move adds 20px.
                float offset = content.getTranslationY() + (ev.getY() - mLastY) * DRAG_RATE;
                mLastY = ev.getY();
                if (mPullMaxDistance >= 0) {
                    // For example, with a maximum of 100, an offset of 130 is held at 100 and -130
                    // at -100.
                    offset = Math.max(-mPullMaxDistance, Math.min(mPullMaxDistance, offset));
                }
                content.setTranslationY(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                // Always springs back to 0; there is no resting pulled state.
                content.animate().translationY(0).setDuration(BACK_DURATION_MS).start();
                return true;
            default:
                return true;
        }
    }
}
