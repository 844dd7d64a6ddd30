/*
 * Shows a data list as a practically endless RecyclerView. With more than one item the adapter
 * reports Integer.MAX_VALUE positions, maps each to data by modulo, and starts near the middle so
 * the user can scroll both ways. A main-thread Handler runnable advances one item every three
 * seconds while looping is on and the parent list, if set, is idle. A scroll listener added on
 * attach forwards scroll state to visible holders and, once scrolling stops, reports the real data
 * index to the position listener. LoopLayoutManager disables scrolling when there is at most one
 * item.
 */
package com.galmevo.view.recyview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * 循环列表适配器: 多于一项时列表无限长, 位置对数据个数取模; 可定时自动翻到下一项
 */
public class SimpleLoopAdapter extends BaseRecyclerAdapter {
    /** 自动翻页间隔 */
    private static final long LOOP_INTERVAL_MS = 3000;
    /**
     * The item count reported once there are two or more data items.
     */
    private static final int LOOP_COUNT = Integer.MAX_VALUE;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLooping;
    private BaseRecyclerAdapter mParentAdapter;
    private OnPositionChange mPositionChangeListener;
    /**
     * The last data index sent to the position listener, or -1 when none has been sent; it
     * suppresses repeat callbacks for the same index.
     */
    private int mLastPosition = -1;

    private final Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mLooping) {
                return;
            }
            // 外层列表滚动时不翻页
            if (mParentAdapter == null || mParentAdapter.isIdleScrollState()) {
                scrollToNext();
            }
            // Reposts itself even while the parent list is busy, so paging resumes without another
            // startLoop; only stopLoop ends the chain.
            mHandler.postDelayed(this, LOOP_INTERVAL_MS);
        }
    };

    private final RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only children that are currently attached are told about the new state.
            for (int i = 0, count = recyclerView.getChildCount(); i < count; i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if (holder instanceof OnScrollStateChange) {
                    ((OnScrollStateChange) holder).onScrollStateChange(newState);
                }
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                notifyPositionChange();
            }
        }
    };

    public SimpleLoopAdapter(@NonNull BaseHolderFactory holderFactory) {
        super(holderFactory);
    }

    private int getDataSize() {
        return mDatas.size();
    }

    private int getFirstVisiblePosition() {
        RecyclerView recyclerView = getAttachedRecycler();
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = manager.findFirstCompletelyVisibleItemPosition();
        // Falls back to the first partly visible item when none is completely visible, for example
        // while an item is larger than the list.
        return position == RecyclerView.NO_POSITION ? manager.findFirstVisibleItemPosition() : position;
    }

    private void notifyPositionChange() {
        int position = getFirstVisiblePosition();
        int size = getDataSize();
        if (position == RecyclerView.NO_POSITION || size == 0) {
            return;
        }
        // Maps the adapter position back to a data index; for example, with 3 items position
        // 1073741824 is index 1.
        int realPosition = position % size;
        // mLastPosition is only updated while a listener exists.
        if (realPosition != mLastPosition && mPositionChangeListener != null) {
            mLastPosition = realPosition;
            mPositionChangeListener.onPositionChange(realPosition);
        }
    }

    /**
     * 从中间开始显示第一项, 使两个方向都能滑动
     */
    private void scrollToStart() {
        RecyclerView recyclerView = getAttachedRecycler();
        int size = getDataSize();
        if (recyclerView == null || size == 0) {
            return;
        }
        // The start is half the count, rounded down to a multiple of size, so it maps to index 0.
        // With 3 items, 1073741823 is already a multiple, so it is used as is. With 4 items,
        // 1073741823 % 4 = 3 gives 1073741820.
        int start = size > 1 ? LOOP_COUNT / 2 - (LOOP_COUNT / 2) % size : 0;
        recyclerView.scrollToPosition(start);
        // Cleared first so that a later change is always reported. With a listener, index 0 is
        // reported right away rather than after the scroll settles.
        mLastPosition = -1;
        if (mPositionChangeListener != null) {
            mLastPosition = 0;
            mPositionChangeListener.onPositionChange(0);
        }
    }

    @Override
    public void updateData(@NonNull List<? extends BaseHolderData> listDatas) {
        int oldSize = getDataSize();
        super.updateData(listDatas);
        // Only a change in item count restarts from the middle; an update of the same size keeps
        // the current position.
        if (oldSize != getDataSize()) {
            scrollToStart();
        }
    }

    @Override
    public BaseHolderData getItemData(int position) {
        int size = getDataSize();
        // Returns null when the list is empty or for a negative position such as NO_POSITION.
        return size == 0 || position < 0 ? null : mDatas.get(position % size);
    }

    @Override
    public int getItemCount() {
        int size = getDataSize();
        // A single item is shown once and not looped; LoopLayoutManager then also blocks
        // scrolling.
        return size > 1 ? LOOP_COUNT : size;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(mScrollListener);
        // Centres the list as soon as it is attached, before any user scroll.
        scrollToStart();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeOnScrollListener(mScrollListener);
        // Detaching also ends auto paging; startLoop must be called again after reattaching.
        stopLoop();
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * 平滑滚动到下一项
     */
    public void scrollToNext() {
        RecyclerView recyclerView = getAttachedRecycler();
        int position = getFirstVisiblePosition();
        if (recyclerView == null || position == RecyclerView.NO_POSITION || getDataSize() <= 1) {
            return;
        }
        // Steps from the first fully visible position, so a call made mid-scroll targets the item
        // after the one currently leading.
        recyclerView.smoothScrollToPosition(position + 1);
    }

    public void startLoop() {
        // The guard stops a second call from posting a second runnable chain, which would double
        // the paging rate.
        if (mLooping) {
            return;
        }
        mLooping = true;
        mHandler.postDelayed(mLoopRunnable, LOOP_INTERVAL_MS);
    }

    public void stopLoop() {
        mLooping = false;
        mHandler.removeCallbacks(mLoopRunnable);
    }

    public boolean isLooping() {
        return mLooping;
    }

    /**
     * @param parentAdapter 外层列表的适配器, 外层滚动时暂停自动翻页
     */
    public void setParentRecycler(BaseRecyclerAdapter parentAdapter) {
        mParentAdapter = parentAdapter;
    }

    public void setOnPositionChangeListener(OnPositionChange listener) {
        mPositionChangeListener = listener;
    }

    /**
     * 当前显示的数据位置变化
     */
    public interface OnPositionChange {
        void onPositionChange(int position);
    }

    /**
     * 由显示中的Holder实现, 接收列表的滚动状态
     */
    public interface OnScrollStateChange {
        void onScrollStateChange(int newState);
    }

    /**
     * 循环列表使用的布局管理器
     */
    public static class LoopLayoutManager extends LinearLayoutManager {
        public LoopLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public boolean canScrollHorizontally() {
            // getItemCount here reads the adapter's count, so a one-item loop cannot be dragged in
            // either orientation.
            return getItemCount() > 1 && super.canScrollHorizontally();
        }

        @Override
        public boolean canScrollVertically() {
            return getItemCount() > 1 && super.canScrollVertically();
        }
    }
}
