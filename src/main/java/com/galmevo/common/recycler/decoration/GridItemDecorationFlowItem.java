/*
 * Draws dashed separators around each child that is currently laid out, using the child's real
 * bounds, so cells of uneven size in a flow-style layout still get lines. Each child gets a
 * vertical line past its right edge and a horizontal line past its bottom edge. Either line is
 * dropped when its position matches the padded content width or height. Items are inset by half
 * the line width on every side.
 */
package com.galmevo.common.recycler.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格虚线线游标,适用于流式布局
 */

public class GridItemDecorationFlowItem extends RecyclerView.ItemDecoration {
    private static final int DF_LINE_COLOR = 0x33ffffff;
    private int mLineWidth = 1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath;

    public GridItemDecorationFlowItem(Context context) {
        this(context, DF_LINE_COLOR);
    }

    public GridItemDecorationFlowItem(Context context, int line_color) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(line_color);
        PathEffect effect = new DashPathEffect(new float[]{15,15,15,15},5);
        mPaint.setPathEffect(effect);
        mPath = new Path();

        mLineWidth = (int)(mLineWidth * context.getResources().getDisplayMetrics().density);//把1dp转换成对应的px像素值
        mPaint.setStrokeWidth(mLineWidth);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(mLineWidth / 2, mLineWidth / 2, mLineWidth / 2, mLineWidth / 2);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int paddingTop = parent.getPaddingTop();
        int paddingBottom = parent.getPaddingBottom();
        int paddingLeft = parent.getPaddingLeft();
        int paddingRight = parent.getPaddingRight();
        int parentWidth = parent.getWidth() - paddingLeft - paddingRight;
        int parentHeight = parent.getHeight() - paddingTop - paddingBottom;
        // Only children present in the parent at draw time get lines, so items outside the
        // laid-out range have none.
        int childCount = parent.getChildCount();

        for (int i = 0; i<childCount; i++) {
            View child = parent.getChildAt(i);
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop();
            int bottom = child.getBottom();
            // For example, with parentWidth 300 and a 2 px line, a child whose right edge is 299
            // gets no vertical line.
            if (parentWidth != mLineWidth / 2 + right) {
                mPath.reset();
                mPath.moveTo(mLineWidth / 2 + right, top);
                mPath.lineTo(mLineWidth / 2 + right, bottom);
                c.drawPath(mPath, mPaint);
            }
            if (parentHeight != mLineWidth / 2 + bottom) {
                mPath.reset();
                // Unlike the fixed grid decoration, the horizontal line is placed half a width
                // below the child's bottom edge, not above it.
                mPath.moveTo(left, bottom + mLineWidth / 2);
                mPath.lineTo(right, bottom + mLineWidth / 2);
                c.drawPath(mPath, mPaint);
            }
        }
    }

    public void setLineColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Takes pixels with no dp conversion; it affects both the insets and the stroke from their
     * next use.
     */
    public void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
        mPaint.setStrokeWidth(mLineWidth);
    }
}
