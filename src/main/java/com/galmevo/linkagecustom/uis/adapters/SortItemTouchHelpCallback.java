/*
 * Sets up RecyclerView drag and swipe for ItemTouchHelper and forwards moves and swipes to an
 * optional listener. Long-press drag starts disabled and swipe starts enabled; both can be toggled
 * at any time. The allowed directions are chosen from the layout manager each time
 * getMovementFlags is called.
 */
package com.galmevo.linkagecustom.uis.adapters;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 列表拖动排序和侧滑的回调, 把移动和侧滑交给{@link OnItemTouchCallbackListener}处理
 */
public class SortItemTouchHelpCallback extends ItemTouchHelper.Callback {

    public interface OnItemTouchCallbackListener {
        /**
         * 条目从srcHolder的位置移到targetHolder的位置
         *
         * @return true表示已移动
         */
        boolean onMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder);

        /**
         * 条目被侧滑
         */
        void onSwiped(int position);
    }

    private final OnItemTouchCallbackListener mListener;
    private boolean isCanDrag = false;
    private boolean isCanSwipe = true;

    public SortItemTouchHelpCallback(OnItemTouchCallbackListener listener) {
        mListener = listener;
    }

    public void setDragEnable(boolean canDrag) {
        isCanDrag = canDrag;
    }

    public void setSwipeEnable(boolean canSwipe) {
        isCanSwipe = canSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int dragFlags;
        int swipeFlags = 0;
        // The grid check comes first because GridLayoutManager extends LinearLayoutManager. Grids
        // drag in all four directions and cannot be swiped.
        if (layoutManager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
            // Horizontal lists drag sideways and swipe vertically, across the scroll direction.
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        } else {
            // Vertical lists and any other layout manager drag up and down and swipe sideways.
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // Without a listener every move is refused. Otherwise the listener's result tells
        // ItemTouchHelper whether the item moved.
        return mListener != null && mListener.onMove(viewHolder, target);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (mListener != null) {
            // The listener gets the adapter position, which can be RecyclerView.NO_POSITION if the
            // holder is no longer bound to an adapter item.
            mListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }
}
