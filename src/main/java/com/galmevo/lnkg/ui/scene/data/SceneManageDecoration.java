/*
 * Draws thin grey dividers between the items of a RecyclerView grid. getItemOffsets leaves a gap
 * of one divider width to the right of and below every item. onDraw paints into those gaps under
 * the items: a vertical line in each gap between columns, shortened to the middle of the item, and
 * a horizontal line under each item not in the last row, inset by an edge margin at the outer
 * columns. Rows and columns are worked out from a child's index among the attached views and the
 * grid's span count.
 */
package com.galmevo.lnkg.ui.scene.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;

public class SceneManageDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mDividerWidth;
    private int mEdgeMargin;

    public SceneManageDecoration() {
        mDividerWidth = ThemeManager.getDimens(R.dimen.fmwk_dimen_half);
        mEdgeMargin = ThemeManager.getDimens(R.dimen.bsvw_margin_big);
        // Stroke width equals the gap reserved in getItemOffsets, so each line fills its gap.
        mPaint.setStrokeWidth(mDividerWidth);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_grayer));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (!(layoutManager instanceof GridLayoutManager)) {
            return;
        }
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Skipping the last row leaves no divider below the grid.
            if (isLastRow(parent, i)) {
                continue;
            }
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            int left = child.getLeft() - params.leftMargin;
            // Adding the divider width carries the line across the vertical gap on the right, so
            // horizontal lines of neighbouring items join up.
            int right = child.getRight() + params.rightMargin + mDividerWidth;
            final int top = child.getBottom() + params.bottomMargin;

            if (isFirstColumn(parent, i)) {
                left += mEdgeMargin;
            }
            if (isLastColumn(parent, i)) {
                right -= mEdgeMargin;
            }

            c.drawLine(left, top, right, top, mPaint);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // Without a GridLayoutManager isLastColumn is false, so every child gets a vertical
            // line.
            if (isLastColumn(parent, i)) {
                continue;
            }
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Trims 20% of the item height from each end: a 100 px tall item gives pading 20, so
            // the line covers the middle 60 px.
            final int pading = (int) (child.getHeight() * 0.4 / 2);
            final int top = child.getTop() - params.topMargin + pading;
            final int bottom = child.getBottom() + params.bottomMargin - pading;
            // Half the divider width centres the line in its gap; integer division drops the half
            // pixel when the width is odd.
            final float left = child.getRight() + params.rightMargin
                    + mDividerWidth / 2;
            c.drawLine(left, top, left, bottom, mPaint);
        }
    }

    private boolean isFirstColumn(RecyclerView parent, int pos) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount;
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else {
            return false;
        }
        // The column comes from the child index modulo the span count: with span 3, indices 0, 3
        // and 6 are first column, and isLastColumn below matches 2, 5 and 8.
        return pos % spanCount == 0;
    }

    private boolean isLastColumn(RecyclerView parent, int pos) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int spanCount;
        if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else {
            return false;
        }
        return (pos + 1) % spanCount == 0;
    }

    private boolean isLastRow(RecyclerView parent, int pos) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        int childCount = parent.getChildCount();
        boolean isLastRow = false;
        if (layoutManager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // A short final row holds the remainder and a full one holds spanCount: with 7
            // children and span 3 only index 6 is in the last row, and with 6 children indices 3
            // to 5 are.
            int lastCount = childCount % spanCount;
            lastCount = lastCount == 0 ? spanCount : lastCount;
            if (pos >= childCount - lastCount && pos < childCount) {
                isLastRow = true;
            }
        }

        return isLastRow;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        outRect.set(0, 0, mDividerWidth, mDividerWidth);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }

}
