/*
 * Draws a dashed grid over a RecyclerView, splitting its padded area into a fixed rows × columns
 * layout no matter where the children actually sit. getItemOffsets gives every child a
 * half-line-width inset on each side. onDrawOver walks the cells and strokes each cell's right and
 * bottom edges, skipping edges that lie on the outer border. One shared Paint and one reused Path
 * carry all strokes.
 */
package com.galmevo.multisensor6.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class Mul6GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Alpha 0x33 over white, so the lines are a faint translucent white.
     */
    private static final int DF_LINE_COLOR = 0x33FFFFFF; // 默认线条颜色

    /**
     * After the constructor this is in pixels: scaled by screen density and truncated to an int.
     */
    private int mLineWidth = 1;   // 默认线条宽度
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath;
    private int rowCount;
    private int columnCount;

    public Mul6GridItemDecoration(Context context, int row, int column){
        this(context, row, column, DF_LINE_COLOR);
    }

    public Mul6GridItemDecoration(@NonNull Context context, int row, int column, int lineColor){
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(lineColor);
        // Dashes and gaps are both 15 px long, and the pattern starts 5 px in.
        mPaint.setPathEffect(new DashPathEffect(new float[]{15f, 15f, 15f, 15f}, 5));
        mPaint.setStrokeWidth(mLineWidth);
        mPath = new Path();

        // Non-positive counts are clamped to 1, so the divisions in onDrawOver never divide by
        // zero.
        rowCount = row <= 0 ? 1 : row;
        columnCount = column <= 0 ? 1 : column;

        // An int times a float truncates: density 1.5 gives 1, density 3 gives 3.
        mLineWidth *= context.getResources().getDisplayMetrics().density;
        mPaint.setStrokeWidth(mLineWidth);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state){
        // Integer halving: a width of 3 gives 1 on each side, and a width of 1 gives no inset.
        outRect.set(mLineWidth / 2, mLineWidth / 2, mLineWidth / 2, mLineWidth / 2);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state){
        super.onDrawOver(c, parent, state);

        int top = parent.getPaddingTop();
        int bottom = parent.getPaddingBottom();
        int left = parent.getPaddingLeft();
        int right = parent.getPaddingRight();

        int width = parent.getWidth() - left - right;
        float height = parent.getHeight() - top - bottom;
        float averageHeight = height / rowCount;
        float averageWidth = (float) width / columnCount;
        // Cells are indexed row-major. With 2 rows and 3 columns, i = 4 is column 4 % 3 = 1 and
        // row 4 / 3 = 1.
        int count = rowCount * columnCount;
        c.save();
        // Moves the origin to the padded content corner, so cell coordinates start at 0. The
        // restore after the loop undoes this.
        c.translate(left, top);
        for(int i = 0; i < count; i++){
            float itemLeft = (i % columnCount) * averageWidth;
            float itemRight = itemLeft + averageWidth;
            float itemTop = (i / columnCount) * averageHeight;
            float itemBottom = itemTop + averageHeight;

            // 纵向线条绘制
            if(width != itemRight){
                mPath.reset();
                mPath.moveTo(mLineWidth / 2 + itemRight, itemTop);
                mPath.lineTo(mLineWidth / 2 + itemRight, itemBottom);
                c.drawPath(mPath, mPaint);
            }

            // 横向线条绘制
            if(height != itemBottom){
                mPath.reset();
                mPath.moveTo(itemLeft, itemBottom - mLineWidth / 2);
                mPath.lineTo(itemRight, itemBottom - mLineWidth / 2);
                c.drawPath(mPath, mPaint);
            }
        }
        c.restore();
    }

    /**
     * Changes show only on the next redraw, because nothing here invalidates.
     */
    public void setLineColor(int color){
        mPaint.setColor(color);
    }

    /**
     * The value is raw pixels with no density scaling, and item insets pick it up only on the next
     * layout.
     */
    public void setLineWidth(int px){
        mLineWidth = px;
        mPaint.setStrokeWidth(mLineWidth);
    }
}
