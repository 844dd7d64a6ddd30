/*
 * Lays out items as pages of rows by columns cells, each page one padded viewport wide, placed
 * side by side horizontally. A single horizontal offset is the only scroll state. Scrolling clamps
 * it between zero and the start of the last page. Each scroll or layout pass scraps all views and
 * re-adds only those whose cell overlaps the visible width. Cell sizes come from integer division
 * of the page size, so leftover pixels stay empty.
 */
package com.galmevo.view.recyview.layoutmanager;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 横向分页的网格布局: 每页rows行columns列, 按页从左到右排列
 */
public class HorizontalPageLayoutManager extends RecyclerView.LayoutManager {
    private final int mRows;
    private final int mColumns;
    /**
     * Current horizontal scroll in px, kept between 0 and getMaxOffset by scrolling and layout.
     */
    private int mOffsetX;

    public HorizontalPageLayoutManager(int rows, int columns) {
        mRows = Math.max(1, rows);
        mColumns = Math.max(1, columns);
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getPageCount() {
        int perPage = mRows * mColumns;
        // Ceiling division; for example, 2x3 cells and 7 items give (7+5)/6 = 2 pages.
        return (getItemCount() + perPage - 1) / perPage;
    }

    private int getMaxOffset() {
        return Math.max(0, (getPageCount() - 1) * getPageWidth());
    }

    /**
     * 该位置的条目在整个内容中的区域(未减去滚动偏移)
     */
    private Rect getItemRect(int position) {
        int perPage = mRows * mColumns;
        int page = position / perPage;
        int index = position % perPage;
        int itemWidth = getPageWidth() / mColumns;
        int itemHeight = getPageHeight() / mRows;
        // Example: 2 rows, 3 columns, page width 300 and position 10 give page 1, index 4, column
        // 1 and row 1, so left is paddingLeft + 300 + 100 and top is paddingTop + itemHeight.
        int left = getPaddingLeft() + page * getPageWidth() + (index % mColumns) * itemWidth;
        int top = getPaddingTop() + (index / mColumns) * itemHeight;
        return new Rect(left, top, left + itemWidth, top + itemHeight);
    }

    private void fill(RecyclerView.Recycler recycler) {
        // Every pass scraps all attached views and tests every position from 0, so its cost grows
        // with the item count.
        detachAndScrapAttachedViews(recycler);
        int itemWidth = getPageWidth() / mColumns;
        int itemHeight = getPageHeight() / mRows;
        for (int i = 0; i < getItemCount(); i++) {
            Rect rect = getItemRect(i);
            rect.offset(-mOffsetX, 0);
            // Cells entirely outside 0 to getWidth are skipped; cells partly visible on either
            // side are still laid out.
            if (rect.right <= 0 || rect.left >= getWidth()) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            // The used size passed is the rest of the page, so a MATCH_PARENT child measures to
            // one cell minus its margins and insets.
            measureChildWithMargins(child, getPageWidth() - itemWidth, getPageHeight() - itemHeight);
            layoutDecoratedWithMargins(child, rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || getPageWidth() <= 0) {
            detachAndScrapAttachedViews(recycler);
            return;
        }
        // Clamps after data or size changes shrink the content, for example when items are removed
        // from the last page.
        mOffsetX = Math.min(mOffsetX, getMaxOffset());
        fill(recycler);
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Because of the clamp, the value returned is what was actually scrolled; returning less
        // than dx tells RecyclerView the edge was hit.
        int target = Math.max(0, Math.min(getMaxOffset(), mOffsetX + dx));
        int consumed = target - mOffsetX;
        mOffsetX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Jumps to the start of the page that holds the position, not to the item itself; the
        // offset is clamped again on the next layout.
        mOffsetX = position / (mRows * mColumns) * getPageWidth();
        requestLayout();
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return mOffsetX;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        // The extent is the full width including padding, while the range counts only padded page
        // widths.
        return getWidth();
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return getPageCount() * getPageWidth();
    }
}
