package com.galmevo.view.recyview.swipe;

import android.support.annotation.Nullable;

/**
 * RecyclerView侧滑监听回调
 *
 */
public interface OnSwipeStateListener {
    /** 侧滑Item当前回调打开状态 */
    int STATE_OPENED = 1;
    /** 侧滑Item当前回调关闭状态 */
    int STATE_CLOSED = 2;
    /** 侧滑Item当前正在滑动中状态 */
    int STATE_MOVING = 3;

    /**
     * 侧滑Item的回调状态改变
     * @param swipeItemLayout 当前侧滑Item，可能为null
     * @param state 当前Item的变换状态
     */
    void OnSwipeStateChanged(@Nullable SwipeItemLayout swipeItemLayout, int state);

    /**
     * 侧滑Item在拖动
     * @param swipeItemLayout 当前侧滑Item
     * @param moveToLeft      当前侧滑Item正在向左边还是右边拖动
     */
    void OnSwipeItemMoving(SwipeItemLayout swipeItemLayout, boolean moveToLeft);
}
