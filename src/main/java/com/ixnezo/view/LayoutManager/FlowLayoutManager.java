/*
 * Lays out RecyclerView items in wrapping rows and scrolls them vertically. onLayoutChildren
 * measures every item in adapter order, groups consecutive items into rows that fit the content
 * width, and hands each finished row to layoutRow, which places it at that row's top, starting at
 * the left or centered. The total height it records bounds mScrollY, which scrollVerticallyBy
 * moves and clamps. Both methods apply the scroll by shifting all attached children.
 */
package com.ixnezo.view.LayoutManager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局: 子项从左到右排列, 排不下时换行; 每行可左对齐或居中; 可竖直滚动。
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {
    public static final int GRAVITY_LEFT = 0;
    public static final int GRAVITY_CENTER = 1;

    /**
     * Only GRAVITY_CENTER changes anything in layoutRow, so any other value behaves as left
     * alignment.
     */
    private int mGravity = GRAVITY_LEFT;
    /**
     * Pixels scrolled from the top, kept between 0 and max(0, mTotalHeight - getHeight()).
     */
    private int mScrollY = 0;
    private int mTotalHeight = 0;

    public FlowLayoutManager(Context context) {
    }

    /** 每行的对齐: GRAVITY_LEFT 或 GRAVITY_CENTER */
    public void setGrivity(int gravity) {
        mGravity = gravity;
        // Triggers a new layout pass so the rows are placed again with the new alignment.
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass adds all items again, so the current views are scrapped first to be reused by
        // getViewForPosition.
        detachAndScrapAttachedViews(recycler);
        if (getItemCount() == 0) {
            mTotalHeight = 0;
            return;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        List<View> row = new ArrayList<>();
        int rowWidth = 0;
        int rowHeight = 0;
        for (int i = 0; i < getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            // Wraps when the next item would overflow. With width 300 and items 120, 120, 120, the
            // third sees 240 + 120 = 360 > 300 and starts a new row. An item wider than the width
            // still gets a row of its own, because an empty row never wraps.
            if (!row.isEmpty() && rowWidth + w > width) {
                layoutRow(row, rowWidth, top, width);
                top += rowHeight;
                row.clear();
                rowWidth = 0;
                rowHeight = 0;
            }
            row.add(child);
            rowWidth += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Flushes the last row, which is never empty because getItemCount() is above zero here.
        layoutRow(row, rowWidth, top, width);
        mTotalHeight = top + rowHeight + getPaddingBottom();
        // Children were just placed at unscrolled positions, so the saved scroll is clamped to the
        // new height and applied again. For example, total 500 in a 600 view clamps any scroll to
        // 0.
        mScrollY = Math.max(0, Math.min(mScrollY, mTotalHeight - getHeight()));
        offsetChildrenVertical(-mScrollY);
    }

    private void layoutRow(List<View> row, int rowWidth, int top, int width) {
        // Centering example: width 300 and rowWidth 240 start at padding + 30. A row wider than
        // the width starts at the padding.
        int left = getPaddingLeft() + (mGravity == GRAVITY_CENTER ? Math.max(0, (width - rowWidth) / 2) : 0);
        for (View child : row) {
            int w = getDecoratedMeasuredWidth(child);
            int h = getDecoratedMeasuredHeight(child);
            layoutDecoratedWithMargins(child, left, top, left + w, top + h);
            left += w;
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With total 1000, height 600 and mScrollY 350, a dy of 100 targets 400. Only 50 is
        // consumed and returned, which tells RecyclerView the edge was reached.
        int max = Math.max(0, mTotalHeight - getHeight());
        int target = Math.max(0, Math.min(max, mScrollY + dy));
        int consumed = target - mScrollY;
        mScrollY = target;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
