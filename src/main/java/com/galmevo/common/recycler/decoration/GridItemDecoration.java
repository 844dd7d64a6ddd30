/*
 * Draws a dashed grid with a fixed number of rows and columns over a RecyclerView. The padded area
 * is split into equal cells whatever the children's actual positions are. Each item is inset by
 * half the line width on every side to leave room for the lines.
 */
package com.galmevo.common.recycler.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格虚线线游标
 */

public class GridItemDecoration extends RecyclerView.ItemDecoration {
    private static final int DF_LINE_COLOR = 0x33ffffff;
    private int mLineWidth = 1;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath;
    private int rowCount;
    private int columnCount;

    public GridItemDecoration(Context context, int row_count, int column_count) {
        this(context, row_count, column_count, DF_LINE_COLOR);
    }

    public GridItemDecoration(@NonNull Context context, int row_count, int column_count, int line_color) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(line_color);
        // The dash pattern is 15 px on and 15 px off, starting 5 px into the pattern.
        PathEffect effect = new DashPathEffect(new float[]{15,15,15,15},5);
        mPaint.setPathEffect(effect);
        mPaint.setStrokeWidth(mLineWidth);
        mPath = new Path();

        // Non-positive counts become 1, so the divisions and the modulo in onDrawOver never divide
        // by zero.
        rowCount = row_count > 0 ? row_count : 1;
        columnCount = column_count > 0 ? column_count : 1;
        mLineWidth = (int)(mLineWidth * context.getResources().getDisplayMetrics().density);//把1dp转换成对应的px像素值
        mPaint.setStrokeWidth(mLineWidth);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This uses integer halving. For example, a 3 px line gives a 1 px inset on each side, so
        // neighbouring items end up 2 px apart.
        outRect.set(mLineWidth / 2, mLineWidth / 2, mLineWidth / 2, mLineWidth / 2);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int paddingTop = parent.getPaddingTop();
        int paddingBottom = parent.getPaddingBottom();
        int paddingLeft = parent.getPaddingLeft();
        int paddingRight = parent.getPaddingRight();
        float l, t, r, b;
        int rectX = parent.getWidth() - paddingLeft - paddingRight;
        int rectY = parent.getHeight() - paddingTop - paddingBottom;
        float cellWidth = rectX / (float)columnCount;
        float cellHeight = rectY / (float)rowCount;

        int count = rowCount * columnCount;
        c.save();
        // Cell coordinates below start at the padded corner; the save/restore pair undoes this
        // translation for any drawing that comes after.
        c.translate(paddingLeft, paddingTop);
        for (int i = 0; i < count; ++ i) {
            // Cell i sits in column i % columnCount and row i / columnCount. With 3 columns, i = 4
            // gives column 1 and row 1, so l = cellWidth and t = cellHeight.
            l = i % columnCount * cellWidth;
            r = l + cellWidth;
            t = i / columnCount * cellHeight;
            b = t + cellHeight;

            // The vertical line is skipped where the cell's right edge equals the full width. For
            // example, with a 300 px width and 3 columns, the last column has r = 300.
            if (rectX != r) {
                mPath.reset();
                // Vertical lines sit half a line width right of the cell boundary; horizontal
                // lines sit half a width above the bottom boundary.
                mPath.moveTo(mLineWidth / 2 + r, t);
                mPath.lineTo(mLineWidth / 2 + r, b);
                c.drawPath(mPath, mPaint);
            }
            if (rectY != b) {
                mPath.reset();
                mPath.moveTo(l, b - mLineWidth / 2);
                mPath.lineTo(r, b - mLineWidth / 2);
                c.drawPath(mPath, mPaint);
            }
        }
        c.restore();
    }

    public void setLineColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * Takes pixels with no dp conversion; getItemOffsets and onDrawOver use the new value the next
     * time they run.
     */
    public void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
        mPaint.setStrokeWidth(mLineWidth);
    }
}
