/*
 * mPageIndex is the state shared between the two listeners. The fling handler steps from it, and
 * only the idle handler updates it, once the scroll offset lands exactly on a page boundary. A
 * snap started by the idle handler therefore ends in a second idle pass, which reports the page.
 */
package com.galmevo.multisensor6.view;

import android.support.v7.widget.RecyclerView;

/**
 * Pages a horizontally scrolled RecyclerView by its own width: a drag or fling ends on the page
 * nearest to it (a fling on the next page in its direction), and the listener hears that page.
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private final RecyclerView mRecyclerView;
    private onPageChangeListener mOnPageChangeListener;
    /** 当前页 */
    private int mPageIndex;

    public PagingScrollHelper(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // signum gives −1, 0 or +1, so a fling moves at most one page, and vertical
                // velocity is ignored. Returning true replaces RecyclerView's own fling.
                scrollToPage(mPageIndex + Integer.signum(velocityX));
                return true;
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                int width = rv.getWidth();
                if (width <= 0) {
                    return;
                }
                // 拖动结束: 回到最近的页
                int offset = rv.computeHorizontalScrollOffset();
                // Rounds to the nearest page. With width 1000, offset 1400 gives page 1 and offset
                // 1600 gives page 2.
                int page = (offset + width / 2) / width;
                if (offset != page * width) {
                    // The snap's own idle pass then finds the offset aligned and reports the page.
                    scrollToPage(page);
                } else if (page != mPageIndex) {
                    mPageIndex = page;
                    if (mOnPageChangeListener != null) {
                        mOnPageChangeListener.onPageChange(page);
                    }
                }
            }
        });
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        mOnPageChangeListener = listener;
    }

    private void scrollToPage(int page) {
        int width = mRecyclerView.getWidth();
        // Page count is range / width rounded up. Range 2500 and width 1000 give 3 pages. Zero
        // width gives 0 pages, and the clamp below then resolves to page 0.
        int pages = width <= 0 ? 0 : (mRecyclerView.computeHorizontalScrollRange() + width - 1) / width;
        // Keeps the target within 0..pages−1, so a fling past either end stays on the edge page.
        page = Math.max(0, Math.min(page, pages - 1));
        // Scrolls by the distance from the current offset to the page start, with no vertical
        // movement.
        mRecyclerView.smoothScrollBy(page * width - mRecyclerView.computeHorizontalScrollOffset(), 0);
    }
}
