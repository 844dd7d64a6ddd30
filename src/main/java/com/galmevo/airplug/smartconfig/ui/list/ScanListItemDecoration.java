/*
 * Draws divider lines over a RecyclerView's rows, telling title rows from charset rows by their
 * holder type. Title rows get lines along their top and bottom edges. Other rows get one line just
 * below them, indented on the left by the space_main dimension. That line is drawn only if the
 * next visible row is not a title, which already draws its own top line.
 */
package com.galmevo.airplug.smartconfig.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;

public class ScanListItemDecoration extends RecyclerView.ItemDecoration {
    protected Paint mPaint;
    /**
     * Offset in pixels between a row's bottom edge and its divider.
     */
    protected int mSpace = 1;
    protected int mLineColor = 0x1AFFFFFF;
    protected int mPaddingLeft;

    public ScanListItemDecoration(@NonNull Context context) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mLineColor);
        mPaddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.space_main);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // Only attached children are visited, and every holder is cast to BaseHolder, so all view
        // holders in this list must extend it.
        int itemCnt = parent.getChildCount();
        for (int i = 0; i < itemCnt; i++) {
            View view = parent.getChildAt(i);
            BaseHolder baseHolder = (BaseHolder) parent.getChildViewHolder(view);
            int bottom = view.getBottom();
            int right = view.getRight();

            // 绘制标题分割线
            if (baseHolder instanceof ScanListTitleHolder) {
                c.drawLine(view.getLeft(), view.getTop(), view.getRight(), view.getTop(), mPaint);
                c.drawLine(view.getLeft(), view.getBottom(), view.getRight(), view.getBottom(), mPaint);
                continue;
            }

            // list item绘制分割线
            if (bottom > parent.getBottom()) {
                // itemView的底部超出screen bottom,不绘制分割线
                continue;
            }

            int left = view.getLeft();
            right = view.getRight();
            // 边界位置处理
            if (view.getLeft() == 0) {
                left += mPaddingLeft;
            } else if (view.getRight() == parent.getRight()) {
                right = right;
            }

            // 获取下一项的holder
            BaseHolder nextHolder = null;
            if (i + 1 < itemCnt) {
                nextHolder = (BaseHolder) parent.getChildViewHolder(parent.getChildAt(i + 1));
            }

            // 下一项不存在或类型是item时才绘制此线
            if (nextHolder == null || nextHolder instanceof ScanListItemHolder) {
                // Drawn mSpace pixels below the row; for example, a row whose bottom is 100 gets
                // its line at y = 101.
                c.drawLine(left, bottom + mSpace, right, bottom + mSpace, mPaint);
            }
        }
    }

    /**
     * Also updates the paint, since the constructor copied the default colour into it.
     */
    public void setLineColor(int lineColor) {
        mLineColor = lineColor;
        mPaint.setColor(mLineColor);
    }
}
