/*
 * A RecyclerView adapter that reorders items on drag and removes them on swipe. A
 * DefaultItemTouchCallback reports gestures back to this adapter through onMove and onSwiped, and
 * an ItemTouchHelper is built around that callback. The helper is attached to the RecyclerView
 * when the adapter is attached. A move changes mDatas only after the external listener approves
 * it, while a swipe removes the item first and then informs the listener. Long-press dragging and
 * swiping are on by default.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.galmevo.view.recyview.drag.DefaultItemTouchCallback;
import com.galmevo.view.recyview.drag.OnItemTouchCallbackListener;

import java.util.Collections;

/**
 * 可拖动适配器
 * <p>
 */
public class SimpleDragAdapter extends BaseRecyclerAdapter implements OnItemTouchCallbackListener {

    /**
     * ItemTouchHelper的辅助类
     */
    private DefaultItemTouchCallback mTouchCallback;
    /**
     * ItemTouchHelper 最后的"大哥"
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * 外部监听
     */
    private OnItemDragListener mItemDragListener;

    public SimpleDragAdapter(@NonNull BaseHolderFactory holderFactory) {
        super(holderFactory);
        setHasStableIds(false);
        mTouchCallback = new DefaultItemTouchCallback(this);
        //默认可拖动与侧滑
        mTouchCallback.setLongPressDragEnabled(true);
        mTouchCallback.setItemSwipeEnable(true);
        mItemTouchHelper = new ItemTouchHelper(mTouchCallback);
    }

    public final ItemTouchHelper getItemTouchHelper() {
        return mItemTouchHelper;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Binding the helper here ties gestures to whichever RecyclerView this adapter is attached
        // to.
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onFinishDrag() {

    }

    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        RecyclerView recyclerView = getAttachedRecycler();
        // With no attached RecyclerView the layout manager cannot be checked, so the move is
        // refused.
        if (recyclerView == null) {
            return false;
        }

        boolean handle = false;
        if (mItemDragListener != null) {
            handle = mItemDragListener.onMove(srcPosition, targetPosition);
        }
        // With no listener set, or when it returns false, nothing is reordered and false is
        // returned.
        if (!handle) {
            return false;
        }

        //noinspection ConstantConditions
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            //交换数据，并更新adapter
            if (srcPosition < targetPosition) {
                // Adjacent swaps shift every item in between by one. Moving 1 to 3 in [A,B,C,D]
                // swaps (1,2) and then (2,3), giving [A,C,D,B].
                for (int i = srcPosition; i < targetPosition; i++) {
                    Collections.swap(mDatas, i, i + 1);
                    notifyItemMoved(i, i + 1);
                }
            }
            else {
                for (int i = srcPosition; i > targetPosition; i--) {
                    Collections.swap(mDatas, i, i - 1);
                    notifyItemMoved(i, i - 1);
                }
            }
        }
        else {
            //交换数据，并更新adapter
            Collections.swap(mDatas, srcPosition, targetPosition);
            // A single swap exchanges only the two positions. Moving 0 to 2 in [A,B,C] gives
            // [C,B,A].
            notifyItemMoved(srcPosition, targetPosition);
        }

        return true;
    }

    @Override
    public void onSwiped(int position) {
        //移除数据，并更新adapter
        BaseHolderData holderData = mDatas.remove(position);
        // The listener receives the removed data rather than its position, after the adapter has
        // already been notified.
        notifyItemRemoved(position);
        if (mItemDragListener != null) {
            mItemDragListener.onSwiped(holderData);
        }
    }

    /**
     * 设置外部监听
     */
    public void setItemDragListener(OnItemDragListener itemDragListener) {
        this.mItemDragListener = itemDragListener;
    }

    public void setItemSwipeEnable(boolean itemSwipeEnable) {
        mTouchCallback.setItemSwipeEnable(itemSwipeEnable);
    }

    public void setLongPressDragEnabled(boolean longPressDragEnable) {
        mTouchCallback.setLongPressDragEnabled(longPressDragEnable);
    }

    /**
     * 拖动事件干预
     */
    public interface OnItemDragListener {
        /**
         * Return true to let the adapter reorder its data; false blocks the move.
         */
        boolean onMove(int fromPosition, int toPosition);
        void onSwiped(BaseHolderData holderData);
    }
}
