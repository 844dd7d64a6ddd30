/*
 * A row that reveals a menu when swiped. The first of at least two children is laid out just past
 * the right edge, and every child is shifted together by one translationX offset, from zero when
 * closed to minus the menu width when open. A drag starts, in either intercept or touch handling,
 * once horizontal motion beats the slop and the vertical motion. It then follows the finger from
 * the offset held at the down event, and on release it animates to the nearer end. An optional
 * delegate hears of drag start from closed, move direction, and the final open or closed state.
 */
package com.galmevo.view.recyview.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑条目布局: 第一个子视图是菜单容器, 放在右侧之外; 第二个子视图是内容.
 * 向左滑动时两者一起左移, 露出菜单.
 */
public class SwipeItemLayout extends FrameLayout {
    private static final long ANIM_DURATION_MS = 200;

    private SwipeItemLayoutDelegate mDelegate;
    private boolean mSwipeAble = true;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    /**
     * The offset when the finger went down; the drag is measured from it, so an open row can be
     * dragged closed.
     */
    private float mStartOffset;
    private boolean mDragging;
    /** 当前偏移, 0为关闭, -菜单宽度为打开 */
    private float mOffset;
    /**
     * Only one animation runs at a time; animateTo, jumpTo and a new down each cancel the previous
     * one.
     */
    private ValueAnimator mAnimator;

    public SwipeItemLayout(Context context) {
        this(context, null);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View getMenuView() {
        // With a single child there is no menu, so that row never swipes.
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private int getMenuWidth() {
        View menu = getMenuView();
        // A GONE menu counts as width 0, which also turns off swiping in both touch handlers.
        return menu == null || menu.getVisibility() == GONE ? 0 : menu.getWidth();
    }

    private void setOffset(float offset) {
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            // Moves every child, including any after the second, so they all stay aligned.
            getChildAt(i).setTranslationX(offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenuView();
        if (menu != null) {
            int width = right - left;
            // Places the menu just right of this view, at the row's full height, where the
            // negative translation reveals it.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), bottom - top);
        }
        // After a relayout, for example when the menu width changes, snaps to the new open or
        // closed end unless a drag or an animation is driving the offset.
        if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            setOffset(mOffset < 0 ? -getMenuWidth() : 0);
        }
    }

    private void animateTo(final boolean open) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Starts from the current offset, so an interrupted animation or a released drag continues
        // without a jump.
        mAnimator = ValueAnimator.ofFloat(mOffset, open ? -getMenuWidth() : 0);
        mAnimator.setDuration(ANIM_DURATION_MS);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            // A cancelled animator still gets onAnimationEnd, so this flag skips the state
            // callback for animations that were replaced or cut short.
            private boolean mCanceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCanceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!mCanceled) {
                    notifyState(open);
                }
            }
        });
        mAnimator.start();
    }

    private void jumpTo(boolean open) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        setOffset(open ? -getMenuWidth() : 0);
        // Unlike animateTo, this notifies the delegate at once, even when the state did not
        // change.
        notifyState(open);
    }

    private void notifyState(boolean open) {
        if (mDelegate == null) {
            return;
        }
        if (open) {
            mDelegate.onSwipeItemLayoutOpened(this);
        } else {
            mDelegate.onSwipeItemLayoutClosed(this);
        }
    }

    /**
     * 滑动超过触摸阈值且横向为主时开始拖动
     */
    private boolean checkStartDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Needs horizontal motion beyond the slop and larger than the vertical motion; for
        // example, dx 20 with dy 25 does not start a drag.
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            if (getParent() != null) {
                // Stops parents such as a list from taking the rest of the gesture as their own
                // scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Start-open is reported only when the drag begins from fully closed.
            if (mDelegate != null && isClosed()) {
                mDelegate.onSwipeItemLayoutStartOpen(this);
            }
        }
        return mDragging;
    }

    private void onDown(MotionEvent ev) {
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        mStartOffset = mOffset;
        mDragging = false;
        // A down stops any animation at its current offset, and that animation's state callback is
        // skipped.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When swiping is disabled or there is no visible menu, this acts as a plain FrameLayout.
        if (!mSwipeAble || getMenuWidth() == 0) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Steals the gesture from children once a horizontal drag begins.
                return checkStartDrag(ev);
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSwipeAble || getMenuWidth() == 0) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // The FrameLayout still handles pressed and click state; returning true keeps the
                // rest of the gesture coming here.
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                boolean wasDragging = mDragging;
                if (!checkStartDrag(ev)) {
                    return super.onTouchEvent(ev);
                }
                if (!wasDragging) {
                    // 拖动开始, 取消点击
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    // A copy is changed, so ev keeps its real action and coordinates for the
                    // offset below; the copy is recycled after use.
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // Clamped to the allowed range. For example, with a 200px menu, a start of -200
                // and a finger move of +50 give -150, and any move beyond +200 stops at 0.
                float offset = Math.max(-getMenuWidth(),
                        Math.min(0, mStartOffset + ev.getX() - mDownX));
                // Direction is judged against the previous move, not the down point; an unchanged
                // x sends no callback.
                if (mDelegate != null && ev.getX() != mLastX) {
                    mDelegate.onSwipeItemLayoutMoving(this, ev.getX() < mLastX);
                }
                mLastX = ev.getX();
                setOffset(offset);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Taps and moves that never became a drag fall through to normal click handling.
                if (!mDragging) {
                    return super.onTouchEvent(ev);
                }
                mDragging = false;
                // Opens when more than half the menu is revealed; with a 200px menu, -120 opens
                // and -80 closes.
                animateTo(mOffset < -getMenuWidth() / 2f);
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    public void setDelegate(SwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * 不能滑动时同时关闭菜单
     */
    public void setSwipeAble(boolean swipeAble) {
        mSwipeAble = swipeAble;
        // Disabling closes an open or partly open row at once and reports it closed.
        if (!swipeAble && mOffset != 0) {
            jumpTo(false);
        }
    }

    public boolean isOpened() {
        // Opened means at or past the open end, so a partly dragged row is neither opened nor
        // closed; an offset of 0 is never opened, even with no menu.
        return mOffset != 0 && mOffset <= -getMenuWidth();
    }

    public boolean isClosed() {
        return mOffset == 0;
    }

    public void open() {
        jumpTo(true);
    }

    public void openWithAnim() {
        animateTo(true);
    }

    public void close() {
        jumpTo(false);
    }

    public void closeWithAnim() {
        animateTo(false);
    }

    /**
     * 侧滑状态回调
     */
    public interface SwipeItemLayoutDelegate {
        /** 变为打开状态 */
        void onSwipeItemLayoutOpened(SwipeItemLayout swipeItemLayout);

        /** 变为关闭状态 */
        void onSwipeItemLayoutClosed(SwipeItemLayout swipeItemLayout);

        /** 从关闭状态开始拖动 */
        void onSwipeItemLayoutStartOpen(SwipeItemLayout swipeItemLayout);

        /**
         * 拖动中
         *
         * @param left true 向左拖动
         */
        void onSwipeItemLayoutMoving(SwipeItemLayout swipeItemLayout, boolean left);
    }
}
