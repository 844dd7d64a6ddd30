/*
 * Draws thin divider lines over a RecyclerView after its children are drawn. Each item that does
 * not reach the list's bottom gets a horizontal line under it, and each item that does not reach
 * the list's right edge gets a vertical line to its right. A BaseHolder can take over drawing for
 * its own item by returning true from drawDecoration, which receives the shared paint.
 */
package com.galmevo.view.recyview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 默认分割线: 每项底部一条横线, 未到列表右边的项右侧一条竖线;
 * Holder的drawDecoration返回true时不画
 */
public class SimpleItemDecoration extends RecyclerView.ItemDecoration {
    /** 默认线宽, 单位dp */
    private static final float DEF_DECORATION_WIDTH = 0.5f;
    /**
     * Shared by every line drawn and passed to holders that draw their own decoration, so changes
     * made to it affect all of them.
     */
    protected Paint mPaint;
    /** 线条相对条目边缘的偏移(线宽的一半), 单位px */
    protected int mSpace;
    /** 靠边条目的横线在靠边一侧缩进, 单位px */
    protected int mVerticalPadding = 0;
    @ColorInt
    protected int mLineColor;

    public SimpleItemDecoration(@NonNull Context context) {
        this(context, DEF_DECORATION_WIDTH);
    }

    /**
     * @param width 线宽, 单位dp
     */
    public SimpleItemDecoration(@NonNull Context context, float width) {
        // The stroke is at least 1px however small the dp value is. For example, if the conversion
        // yields 2px, mSpace becomes 1 and each line is centred one pixel past the item's edge.
        float pxWidth = Math.max(1, SysUtils.Dimen.dp2px(context, width));
        mSpace = (int) (pxWidth / 2);
        mLineColor = ThemeManager.getColor(R.color.comm_black_20);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(pxWidth);
        mPaint.setColor(mLineColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Only updates the paint; nothing here invalidates the list, so the new color shows on the
     * next draw pass.
     */
    public void setLineColor(@ColorInt int color) {
        mLineColor = color;
        mPaint.setColor(color);
    }

    public void setVerticalPadding(int padding) {
        mVerticalPadding = padding;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.ViewHolder holder = parent.getChildViewHolder(child);
            // The index passed is the child's index among the currently laid-out views, not its
            // adapter position.
            if (holder instanceof BaseHolder
                    && ((BaseHolder) holder).drawDecoration(c, parent, i, mPaint)) {
                continue;
            }
            int bottom = child.getBottom();
            int right = child.getRight();
            // An item whose bottom reaches the list height gets no horizontal line, so the bottom
            // row has no line under it.
            if (bottom < parent.getHeight()) {
                int startX = child.getLeft();
                int stopX = right;
                // The padding insets only the edge side. An item at x=0 starts its line later and
                // an item touching the right edge stops earlier. An item spanning the full width
                // gets only the left inset.
                if (startX == 0) {
                    startX += mVerticalPadding;
                } else if (right == parent.getWidth()) {
                    stopX -= mVerticalPadding;
                }
                c.drawLine(startX, bottom + mSpace, stopX, bottom + mSpace, mPaint);
            }
            if (right < parent.getWidth()) {
                // Items that end at the list's right edge get no vertical line, so the last column
                // has none.
                c.drawLine(right + mSpace, child.getTop(), right + mSpace, bottom, mPaint);
            }
        }
    }
}
