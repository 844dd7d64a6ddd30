/*
 * Reports whether a RecyclerView can still scroll forward, calling onEndScroll only when that
 * answer changes. The check runs once after the list's pending layout through post, then on every
 * scroll event. The constructor does not register the listener, so the caller must still add it to
 * the list.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * 监听列表是否已滚动到末尾, 状态变化时回调{@link #onEndScroll(boolean)}
 */
public abstract class SimpleOnEndScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Boxed, so null means nothing has been reported yet and the first check always calls back.
     */
    private Boolean mLastEnd;

    /**
     * @param recyclerView 监听的列表, 布局完成后先回调一次当前状态
     */
    public SimpleOnEndScrollListener(@NonNull final RecyclerView recyclerView) {
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                checkEnd(recyclerView);
            }
        });
    }

    private void checkEnd(RecyclerView recyclerView) {
        // The end is reached only when the list can scroll forward in neither direction.
        boolean end = !recyclerView.canScrollVertically(1) && !recyclerView.canScrollHorizontally(1);
        if (mLastEnd == null || mLastEnd != end) {
            mLastEnd = end;
            onEndScroll(end);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        checkEnd(recyclerView);
    }

    /**
     * @param end true 已到末尾, 不能再向后滚动
     */
    public abstract void onEndScroll(boolean end);
}
