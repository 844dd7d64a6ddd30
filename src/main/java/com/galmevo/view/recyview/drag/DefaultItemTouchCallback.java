/*
 * Adapts ItemTouchHelper gestures on a RecyclerView into position-based calls on an
 * OnItemTouchCallbackListener. onMove forwards the drag source and target positions, onSwiped
 * forwards the swiped position, and clearView reports onFinishDrag. Drag and swipe stay off until
 * setLongPressDragEnabled and setItemSwipeEnable turn them on, and getMovementFlags picks the
 * allowed directions from the layout manager. While an item is selected it is painted light gray.
 * Its earlier background is held in mItemBackground and mItemBgColor from onSelectedChanged until
 * clearView puts it back. Swiping fades the item as it moves sideways.
 */
package com.galmevo.view.recyview.drag;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DefaultItemTouchCallback extends ItemTouchHelper.Callback {

    /** 拖拽/滑动回调 */
    private OnItemTouchCallbackListener mItemTouchCallbackListener;

    /**
     * Background the selected item had before it turned gray; clearView restores it when it is
     * non-null.
     */
    private Drawable mItemBackground = null;
    /**
     * Restore marker set in onSelectedChanged: 0 when the selected item had no background, so
     * clearView paints it transparent instead of leaving it gray; -1 means clearView sets no
     * color.
     */
    private int     mItemBgColor = -1;

    private boolean isCanDrag = false;
    private boolean isCanSwipe = false;

    public DefaultItemTouchCallback(OnItemTouchCallbackListener listener) {
        setmItemTouchCallbackListener(listener);
    }

    /**
     * 获取触摸Item的移动/滑动标志
     *  让其可以被拖拽的方向，以及可以被滑动的方向
     *  网格布局：四个方向均可拖拽，不可滑动
     *  列表：沿列表方向拖拽，垂直于列表方向滑动
     * @param recyclerView
     * @param viewHolder
     * @return
     */
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlag = 0;

        int swipeFlag = 0;
        final RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // GridLayoutManager is a LinearLayoutManager, so it must be tested first. Grid items drag
        // in all four directions, and their swipe flags stay 0, so they cannot be swiped. Any
        // other layout manager gets 0 for both flags, so its items cannot move.
        if (lm instanceof GridLayoutManager) {
            dragFlag = ItemTouchHelper.UP
                    | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT
                    | ItemTouchHelper.RIGHT;
        } else if (lm instanceof LinearLayoutManager) {
            final int orientation = ((LinearLayoutManager) lm).getOrientation();
            // A horizontal list drags along the list and swipes across it; a vertical list is the
            // mirror case.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlag = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlag = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            }
        }
        return makeMovementFlags(dragFlag, swipeFlag);
    }

    /**
     * 当长按选中Item的时候（拖拽开始的时候）
     * 调用
     * @param viewHolder
     * @param actionState
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // On ACTION_STATE_IDLE nothing is saved or painted; clearView handles the restore.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            //记录原背景，再设置为拖拽背景颜色
            mItemBackground = viewHolder.itemView.getBackground();
            mItemBgColor = mItemBackground == null ? 0 : -1;
            viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    /**
     * 当拖动选中的Item时候（滑动过程中）
     * 调用
     * @param canvas
     * @param recyclerView
     * @param viewHolder
     * @param dX
     * @param dY
     * @param actionState
     * @param isCurrentlyActive
     */
    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            //滑动距离越大，Item越透明
            float alpha = 1 - Math.abs(dX) / viewHolder.itemView.getWidth();
            viewHolder.itemView.setAlpha(alpha);
            viewHolder.itemView.setTranslationX(dX);
        } else {
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    /**
     * 拖动Item的时候，回调
     * @param recyclerView
     * @param source 起始位置的Item
     * @param target 将要拖动到的位置
     * @return
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        boolean result = false;
        if (this.mItemTouchCallbackListener != null) {
            // The listener's answer decides whether ItemTouchHelper treats the move as done;
            // without a listener every move is refused.
            result = this.mItemTouchCallbackListener.onMove(source.getAdapterPosition(), target.getAdapterPosition());
        }
        return result;
    }

    /**
     * 手指松开回调（释放触摸）
     * @param viewHolder
     */
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Resets the fade left by a swipe before the saved background is put back.
        viewHolder.itemView.setAlpha(1);

        if (mItemBackground != null) {
            viewHolder.itemView.setBackgroundDrawable(mItemBackground);
        }
        // Runs only when the item had no background before selection, clearing the light gray to
        // transparent.
        if (mItemBgColor != -1) {
            viewHolder.itemView.setBackgroundColor(mItemBgColor);
        }

        if (this.mItemTouchCallbackListener != null) {
            // clearView ends drags and swipes alike, so onFinishDrag fires after either.
            this.mItemTouchCallbackListener.onFinishDrag();
        }
    }

    /**
     * 当侧滑删除Item的时候回调
     * 调用
     * @param viewHolder
     * @param direction 滑动的方向
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (this.mItemTouchCallbackListener != null) {
            this.mItemTouchCallbackListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    /**
     * 当某个Item被长按的时候是否允许拖拽
     * 拖拽方向由 {@link #getMovementFlags(RecyclerView, RecyclerView.ViewHolder)} 决定
     * @return  true 执行拖拽 ， false 不执行拖拽
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return isCanDrag;
    }

    /**
     * Swiping starts only after setItemSwipeEnable(true); the default is false.
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return isCanSwipe;
    }

    /**
     * Item是否支持滑动
     * 调用
     * @param canItemMoveSwipe 滑动开关，false 表示不支持
     */
    public void setItemSwipeEnable(boolean canItemMoveSwipe) {
        this.isCanSwipe = canItemMoveSwipe;
    }

    /**
     * 设置某个Item是否允许被拖动,默认false
     * @param canItemMoveDrag  拖动true 可以被拖拽，false不能被拖拽
     */
    public void setLongPressDragEnabled(boolean canItemMoveDrag) {
        this.isCanDrag = canItemMoveDrag;
    }

    /**
     * Replaces the listener. With null, onMove refuses every move, and swipe and finish events are
     * not reported.
     */
    public void setmItemTouchCallbackListener(OnItemTouchCallbackListener onItemMoveCallbackListener) {
        this.mItemTouchCallbackListener = onItemMoveCallbackListener;
    }
}
