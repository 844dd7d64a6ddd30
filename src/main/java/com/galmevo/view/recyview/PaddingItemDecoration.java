/*
 * Draws divider lines over RecyclerView children using the inherited mPaint, mSpace and
 * mVerticalPadding. A 0.5f width and a themed color are set at construction. For each visible
 * child, a horizontal line goes under it and a vertical line goes to its right. A holder can skip
 * both lines by returning true from drawDecoration.
 */
package com.galmevo.view.recyview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;

/**
 * item列表间距
 * <p>
 */
public class PaddingItemDecoration extends SimpleItemDecoration {

    public PaddingItemDecoration(Context context) {
        super(context, 0.5f);
        setLineColor(ThemeManager.getColor(R.color.comm_black_15));
    }

    protected int getLPadding() {
        return ThemeManager.getDimens(R.dimen.fmwk_dimen_15);
    }

    /**
     * Ignores childHolder and returns true whenever a next visible child exists, so every child
     * but the last gets the extra left inset; subclasses may narrow this.
     */
    protected boolean isSameHolder(BaseHolder<?> childHolder, RecyclerView.ViewHolder nextHolder) {
        return nextHolder != null;
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int j = 0; j < childCount; j++) {
            View childAt = parent.getChildAt(j);
            //处理线条
            BaseHolder<?> childHolder = (BaseHolder<?>) parent.getChildViewHolder(childAt);
            // The last visible child has no successor, so null is passed and isSameHolder returns
            // false for it.
            BaseHolder<?> nextHolder = j + 1 < childCount ? (BaseHolder<?>) parent.getChildViewHolder(parent.getChildAt(j + 1)) : null;
            boolean isSameRoot = isSameHolder(childHolder, nextHolder);
            int bottom = childAt.getBottom();
            int right = childAt.getRight();
            //holder自行绘制分割线时不再绘制默认线条
            boolean isCustomized = childHolder.drawDecoration(canvas, parent, j, mPaint);
            // Children whose bottom reaches the parent's bottom edge get no bottom line.
            if (!isCustomized && bottom < parent.getHeight()) {
                int startX = childAt.getLeft();
                int stopX = childAt.getRight();
                // A child touching the left edge starts mVerticalPadding in; otherwise one
                // touching the right edge stops mVerticalPadding short; a full-width child gets
                // only the left inset.
                if (childAt.getLeft() == 0) {
                    startX += mVerticalPadding;
                } else if (childAt.getRight() == parent.getWidth()) {
                    stopX = right - mVerticalPadding;
                }
                int startY = bottom + mSpace;
                startX += isSameRoot ? getLPadding() : 0; //当左右两个一样的左右一排的时
                canvas.drawLine(startX, startY, stopX, startY, mPaint);
            }
            // Only children that stop short of the parent's right edge get a vertical separator,
            // offset by mSpace.
            if (!isCustomized && right < parent.getWidth()) {
                canvas.drawLine(right + mSpace, childAt.getTop(), right + mSpace, childAt.getBottom(), mPaint);
            }
        }
    }
}
