/*
 * Draws divider lines on top of a RecyclerView of group and child rows. Group headers get a line
 * along both their top and bottom edges. Child rows get a bottom line indented by
 * mVerticalPadding, except for the last visible child. Line colour and stroke width live in a
 * single Paint set up in the constructor.
 */
package com.galmevo.rf.dianwei.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.common.recycler.BaseGroupHolder;
import com.galmevo.view.recyview.BaseHolder;

public class GroupItemDecoration extends RecyclerView.ItemDecoration {
    protected int mSpace;
    protected Paint mPaint;
    protected int mLineColor = 0x33000000;
    protected int mVerticalPadding;
    public GroupItemDecoration(@NonNull Context context, float dpSpace) {
        int spacePx = ScreenUtil.dp2px(context, dpSpace);
        mSpace = spacePx / 2;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The stroke uses the full converted width; for example, 1 dp at density 2 gives a 2 px
        // line.
        mPaint.setStrokeWidth(spacePx);
        mPaint.setColor(mLineColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The default child indent is 12 dp, converted to pixels.
        mVerticalPadding = ScreenUtil.dp2px(context, 12);
    }


    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            // Every child view holder must be a BaseHolder, or this cast throws.
            BaseHolder holder = (BaseHolder) parent.getChildViewHolder(view);
            int bottom = view.getBottom();
            int top = view.getTop();
            // A child whose bottom edge goes past parent.getBottom() gets no lines at all.
            if (bottom <= parent.getBottom()) {
                int start = view.getLeft();
                int end = view.getRight();
                if (holder instanceof BaseGroupHolder) {
                    c.drawLine(start, top, end, top, mPaint);
                    c.drawLine(start, bottom, end, bottom, mPaint);
                } else {
                    // The index counts visible children, not adapter positions, so the last child
                    // on screen gets no bottom line even when more rows follow.
                    if (i != count - 1) {
                        c.drawLine(start + mVerticalPadding, bottom, end, bottom, mPaint);
                    }
                }
            }
        }
    }

    /**
     * 设置子item最左侧的padding
     * @param padding
     */
    public void setChildVerticalPadding(int padding) {
        // The value is used as pixels with no dp conversion and applies from the next draw.
        mVerticalPadding = padding;
    }

    /**
     * 设置分割线的颜色
     * @param lineColor
     */
    public void setLineColor(int lineColor) {
        // The Paint is updated as well, because the lines are drawn with its colour and not with
        // the field.
        mLineColor = lineColor;
        mPaint.setColor(mLineColor);
    }
}
