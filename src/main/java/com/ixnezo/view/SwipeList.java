/*
 * Lets ListView rows slide left to reveal a per-position action area. setSlideWidth records each
 * position's reveal width; a width of zero, or a position at or past setUnScrollPos, makes a row
 * unswipeable. onInterceptTouchEvent picks the touched row on down, takes over a clear horizontal
 * drag, and swallows a tap that only closes an open row. onTouchEvent then tracks the drag by
 * scrolling the row's content and snaps it open or shut on release. The open row is tracked in
 * mShownItemView and mIsShown.
 */
package com.ixnezo.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可侧滑的列表: 行向左滑动露出右侧的操作区, 操作区宽度按位置设置; 位置不小于setUnScrollPos的行不能滑动。
 */
public class SwipeList extends ListView {
    private static final int TOUCH_SLOP = 30;
    private static final int ANIM_DURATION = 150;

    /**
     * Reveal width per adapter position, padded with zeros. Positions never set count as 0.
     */
    private final List<Integer> mSlideWidth = new ArrayList<>();
    private float mFirstX;
    private float mFirstY;
    /**
     * Null until the gesture's direction is decided, then true for horizontal and false for
     * vertical. It is reset on each down.
     */
    private Boolean mIsHorizontal;
    private View mCurrentItemView;
    private View mShownItemView;
    /**
     * Reveal width of the row touched at the last down. It is reused for that gesture's drag, snap
     * and tap checks.
     */
    private int mRightViewWidth;
    private boolean mIsShown;
    private boolean mScrollEnable = true;
    /**
     * The default Integer.MAX_VALUE lets every position swipe.
     */
    private int mScrollDisablePos = Integer.MAX_VALUE;

    public SwipeList(Context context) {
        this(context, null);
    }

    public SwipeList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** position及之后的行不能侧滑 */
    public void setUnScrollPos(int pos) {
        mScrollDisablePos = pos;
    }

    public void setSlideWidth(int position, int slideWidth) {
        // Collapses the currently open row when a position that had a width is set to zero.
        if (mIsShown && slideWidth == 0 && getSlideWidth(position) > 0) {
            cancelSwipe();
        }
        // Pads so the index exists. On an empty list, setSlideWidth(3, 80) leaves [0, 0, 0, 80].
        while (mSlideWidth.size() <= position) {
            mSlideWidth.add(0);
        }
        mSlideWidth.set(position, slideWidth);
    }

    private int getSlideWidth(int position) {
        return position >= 0 && position < mSlideWidth.size() ? mSlideWidth.get(position) : 0;
    }

    public boolean isSwiped() {
        return mIsShown;
    }

    /** 把当前行的操作区完全滑出 */
    public void showRight() {
        if (mCurrentItemView != null) {
            slide(mCurrentItemView, mRightViewWidth);
            mShownItemView = mCurrentItemView;
            mIsShown = true;
        }
    }

    /** 收起已滑出的行 */
    public void cancelSwipe() {
        if (mShownItemView != null) {
            slide(mShownItemView, 0);
        }
        mShownItemView = null;
        mIsShown = false;
    }

    private void slide(final View view, int toX) {
        // Animates the view's scrollX to toX over 150 ms. A positive scrollX moves the row's
        // content left, uncovering its right side.
        ValueAnimator anim = ValueAnimator.ofInt(view.getScrollX(), toX);
        anim.setDuration(ANIM_DURATION);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.scrollTo((Integer) animation.getAnimatedValue(), 0);
            }
        });
        anim.start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsHorizontal = null;
                mFirstX = x;
                mFirstY = y;
                // pointToPosition returns an adapter position. Subtracting getFirstVisiblePosition
                // converts it to the child index used by getChildAt.
                int pos = pointToPosition((int) x, (int) y);
                if (pos != AdapterView.INVALID_POSITION) {
                    mRightViewWidth = getSlideWidth(pos);
                    mScrollEnable = pos < mScrollDisablePos && mRightViewWidth > 0;
                    mCurrentItemView = getChildAt(pos - getFirstVisiblePosition());
                } else {
                    // A down outside any row collapses the open row and disables swiping for this
                    // gesture.
                    cancelSwipe();
                    mCurrentItemView = null;
                    mScrollEnable = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Steals the gesture only for a clear horizontal move. dx 40 with dy 15 passes (40
                // > 30 and 40 > 30), but dy 25 fails because 40 < 50.
                if (Math.abs(x - mFirstX) > TOUCH_SLOP && Math.abs(x - mFirstX) > 2 * Math.abs(y - mFirstY)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // 已滑出时点在别的行或本行左侧, 只收起
                if (mIsShown && (mShownItemView != mCurrentItemView || x < getWidth() - mRightViewWidth)) {
                    cancelSwipe();
                    // Returning true here makes the child receive a cancel, so the tap that closes
                    // the row does not also click an item.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE: {
                float dx = x - mFirstX;
                float dy = y - mFirstY;
                // The direction is decided once per gesture. Moves inside the 30px slop leave it
                // null.
                if (mIsHorizontal == null) {
                    if (Math.abs(dx) > TOUCH_SLOP && Math.abs(dx) > 2 * Math.abs(dy)) {
                        mIsHorizontal = true;
                    } else if (Math.abs(dy) > TOUCH_SLOP && Math.abs(dy) > 2 * Math.abs(dx)) {
                        mIsHorizontal = false;
                    }
                }
                if (mIsHorizontal != null && mIsHorizontal && mScrollEnable && mCurrentItemView != null) {
                    // Dragging a different row first closes the open one. After that mIsShown is
                    // false, so the next check does not offset dx.
                    if (mIsShown && mShownItemView != mCurrentItemView) {
                        cancelSwipe();
                    }
                    if (mIsShown) {
                        // An open row starts from its full reveal. With width 200, dragging 50px
                        // right gives dx -150, leaving 150 revealed.
                        dx -= mRightViewWidth;
                    }
                    // Clamps to 0..mRightViewWidth. A leftward drag of 80 on a closed 200-wide row
                    // reveals 80, and rightward drags on a closed row stay at 0.
                    int scroll = (int) Math.max(0, Math.min(mRightViewWidth, -dx));
                    mCurrentItemView.scrollTo(scroll, 0);
                    // Stops ancestors from taking over the drag once the row has claimed it.
                    requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsHorizontal != null && mIsHorizontal && mScrollEnable && mCurrentItemView != null) {
                    // Snaps at the halfway point. With width 200, a scrollX of 120 opens fully and
                    // 90 closes.
                    if (mCurrentItemView.getScrollX() > mRightViewWidth / 2) {
                        showRight();
                    } else {
                        // Marks this row as shown only so cancelSwipe animates it back to 0.
                        mShownItemView = mCurrentItemView;
                        cancelSwipe();
                    }
                    setPressed(false);
                    // Consuming the release skips ListView's own handling, so the drag does not
                    // end as an item click.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
