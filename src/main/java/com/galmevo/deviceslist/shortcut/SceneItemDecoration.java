/*
 * Draws divider lines between grid cells in a RecyclerView and reserves space for them.
 * getItemOffsets leaves room to the right of and below each cell, dropping the bottom gap on the
 * last row and the right gap on the last column. onDraw draws a horizontal line under each visible
 * child outside the last row, inset by the edge margin at the outer columns. It also draws a short
 * vertical line, centred on the child, to the right of each child outside the last column. The row
 * and column tests cover GridLayoutManager and StaggeredGridLayoutManager.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.galmevo.airplug.R;

public class SceneItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;
    /**
     * Inset applied to the horizontal line's left end in the first column and its right end in the
     * last column.
     */
    private int mEdgeMargin;
    /**
     * Fixed length of each vertical divider, which is centred on the child's height.
     */
    private int mVerticalDividerH;

    public SceneItemDecoration(Context context) {
        Resources res = context.getResources();
        mDivider = res.getDrawable(R.drawable.shape_scene_mode_item_divider);
        mEdgeMargin = res.getDimensionPixelSize(R.dimen.space_main);
        mVerticalDividerH = res.getDimensionPixelSize(R.dimen.scene_mode_item_ver_divider_h);
    }

    private int getSpanCount(RecyclerView parent) {
        // 列数
        int spanCount = -1;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {

            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    /**
     * 是否为头一列
     *
     * @param parent
     * @param pos
     * @param spanCount
     * @return
     */
    private boolean isFirstColumn(RecyclerView parent, int pos, int spanCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With 3 spans, positions 0, 3 and 6 are in the first column.
            if (pos % spanCount == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否为末尾一列
     *
     * @param parent
     * @param pos
     * @param spanCount
     * @param childCount
     * @return
     */
    private boolean isLastColum(RecyclerView parent, int pos, int spanCount,
                                int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // With 3 spans, positions 2, 5 and 8 give (pos + 1) % 3 == 0, so they are the last
            // column.
            if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                return true;
            }
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if ((pos + 1) % spanCount == 0) {// 如果是最后一列，则不需要绘制右边
                    return true;
                }
            } else {
                // For a horizontal staggered grid, the count is rounded down to a multiple of
                // spanCount. For example, 7 items with 3 spans gives 6, so position 6 counts as
                // the last column.
                childCount = childCount - childCount % spanCount;
                if (pos >= childCount)// 如果是最后一列，则不需要绘制右边
                    return true;
            }
        }
        return false;
    }

    /**
     * 是否为最后一行
     *
     * @param parent
     * @param pos
     * @param spanCount
     * @param childCount
     * @return
     */
    private boolean isLastRaw(RecyclerView parent, int pos, int spanCount,
                              int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // The last index is rounded down to the start of its row. With 7 items and 3 spans, 6
            // − 0 = 6, so only position 6 is the last row. With 6 items, 5 − 2 = 3, so positions 3
            // to 5 are.
            childCount = (childCount - 1) - (childCount - 1) % spanCount;
            if (pos >= childCount)// 如果是最后一行，则不需要绘制底部
                return true;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager)
                    .getOrientation();
            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                // With 7 items and 3 spans, the count rounds down to 6, so only position 6 counts
                // as the last row here.
                childCount = childCount - childCount % spanCount;
                // 如果是最后一行，则不需要绘制底部
                if (pos >= childCount)
                    return true;
            } else {
                // In a horizontal staggered grid, rows run across spans, so the last row is found
                // with the same test used for the last column in the vertical case.
                if ((pos + 1) % spanCount == 0) {// 如果是最后一行，则不需要绘制底部
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 因为添加了 decoration, 所以绘制分割线
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent,
                       RecyclerView.State state) {
        drawHorizontal(c, parent);
        drawVertical(c, parent);
    }

    /*
     * 绘制底部分隔线（横向）
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        // Drawing uses visible child indices and the visible child count as positions.
        // getItemOffsets instead uses adapter positions and the adapter item count.
        int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // The right end extends by the divider width so the line also runs under the gap left
            // for the vertical divider.
            int right = child.getRight() + params.rightMargin
                    + mDivider.getIntrinsicWidth();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            // 如果是最后一行，则不需要绘制底部
            if (isLastRaw(parent, i, spanCount, childCount)) {
                // Zero-width bounds make the draw call below produce nothing for last-row
                // children.
                left = 0;
                right = 0;
            }else{
                if (isFirstColumn(parent, i, spanCount)) {
                    left += mEdgeMargin;
                }
                if (isLastColum(parent, i, spanCount, childCount)) {
                    right -= mEdgeMargin;
                }
            }

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    /**
     * 绘制右边分隔线（纵向）
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // 如果是最后一列，则不需要绘制右边
            if (isLastColum(parent, i, spanCount, childCount)) {
                continue;
            }

            // The vertical line is inset equally top and bottom. For example, a child 120 px tall
            // with a 40 px divider gives a 40 px inset each way and a centred 40 px line.
            int rightEdgeMargin = (child.getHeight() - mVerticalDividerH) / 2;

            int top = child.getTop() - params.topMargin + rightEdgeMargin;
            int bottom = child.getBottom() + params.bottomMargin - rightEdgeMargin;
            // The line starts at the child's right edge plus margin, inside the gap reserved by
            // getItemOffsets.
            int left = child.getRight() + params.rightMargin;
            int right = left + mDivider.getIntrinsicWidth();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        int spanCount = getSpanCount(parent);
        // Rows and columns here are judged from adapter positions over the whole data set, not
        // only the visible children.
        int childCount = parent.getAdapter().getItemCount();
        int pos = parent.getChildAdapterPosition(view);
        if (isLastRaw(parent, pos, spanCount, childCount))// 如果是最后一行，则不需要绘制底部
        {
            // The last-row test runs first, so a cell that is in both the last row and the last
            // column still gets the right gap.
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        } else if (isLastColum(parent, pos, spanCount, childCount))// 如果是最后一列，则不需要绘制右边
        {
            // A last-column cell outside the last row gets only the bottom gap.
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(),
                    mDivider.getIntrinsicHeight());
        }
    }
}
