/*
 * Draws thin grey dividers between the items of a GridLayoutManager grid, such as the sideways
 * two-row scene grid. getItemOffsets reserves a gap of mDividerWidth to the right of every item,
 * and below every item not in the last span. onDraw then paints vertical lines in the right gaps,
 * followed by horizontal lines in the bottom gaps. With any other layout manager, isLastRow and
 * isLastColumn both report false.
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

public class SceneItemDecoration extends RecyclerView.ItemDecoration {

    private Paint mPaint;
    private int mDividerWidth;

    public SceneItemDecoration() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDividerWidth = ThemeManager.getDimens(R.dimen.fmwk_dimen_half);
        mPaint.setStrokeWidth(mDividerWidth);
        mPaint.setColor(ThemeManager.getColor(R.color.comm_grayer));
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            // A child whose index falls on the last span gets no bottom gap, so no horizontal line
            // is drawn for it.
            if (isLastRow(parent, i)) {
                continue;
            }
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getLeft() - params.leftMargin;
            // Extended by mDividerWidth so the horizontal line also crosses the right-hand gap and
            // meets the vertical line.
            final int right = child.getRight() + params.rightMargin + mDividerWidth;
            // Adding the integer half-width places the line's center inside the bottom gap
            // reserved by getItemOffsets.
            final float top = child.getBottom() + params.bottomMargin + mDividerWidth / 2;
            c.drawLine(left, top, right, top, mPaint);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (isLastColumn(parent, i, childCount)) {
                continue;
            }
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Shortens the line by 20% of the item height at each end. For example, a 100 px item
            // gets an inset of 20, so the line covers only the middle 60 px.
            int inset = (int) (0.4 * child.getHeight() / 2);
            final int top = child.getTop() - params.topMargin + inset;
            final int bottom = child.getBottom() + params.bottomMargin - inset;
            final float right = child.getRight() + params.rightMargin + mDividerWidth / 2;
            c.drawLine(right, top, right, bottom, mPaint);
        }
    }

    private boolean isLastColumn(RecyclerView parent, int pos, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        boolean result = false;
        if (layoutManager instanceof GridLayoutManager) {
            final int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // The last column holds the final mod children, or a full span when mod is 0. With
            // span 2, five children mark only index 4, while six children mark indexes 4 and 5.
            int mod = childCount % spanCount;
            if (pos < childCount && pos >= childCount - (mod == 0 ? spanCount : mod)) {
                result = true;
            }
        }
        return result;
    }

    private boolean isLastRow(RecyclerView parent, int pos) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            // True when the position is the final slot of its span group. With span 2, positions
            // 1, 3 and 5 qualify, while 0, 2 and 4 do not.
            return (pos + 1) % spanCount == 0;
        }
        return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (isLastRow(parent, parent.getChildAdapterPosition(view))) {
            // Every item gets a right gap, and only items outside the last span also get a bottom
            // gap.
            outRect.set(0, 0, mDividerWidth, 0);
        } else {
            outRect.set(0, 0, mDividerWidth, mDividerWidth);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawVertical(c, parent);
        drawHorizontal(c, parent);
    }
}
