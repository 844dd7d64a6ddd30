/*
 * Draws grid divider lines over a RecyclerView's children after they are drawn. For each attached
 * child, it draws a vertical line on the child's right edge and a horizontal line on its bottom
 * edge. Each line is skipped when that edge lies within DEVIATION pixels of the parent's content
 * edge, which is how the last column and last row are detected. The two length scales shorten or
 * lengthen the lines evenly at both ends. The constructor configures the shared Paint, and the
 * setters change it or the scales for later draws.
 */
package com.galmevo.view.recyview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * <P>
 *     RecyclerView GridLayoutManager 布局的分割线, 默认是半透明黑色、每个 item 下边和右边各自划出对应的
 * 分隔线. 支持自定义分隔线颜色, 宽度以及对长度比例.
 * </P>
 * <P>
 *     其简单实现原理为: </br>
 * 1.除最后一列外, 在每个 item 的右边逐个绘制出一条竖线</br>
 * 2.除最后一行外, 在每个 item 的底边逐个绘制出一条横线</br>
 * </P>
 * <P>
 *     使用例子:  <pre>
 *     recvSrc.addItemDecoration(new GridItemDecoration(ThemeManager.getColor(R.color.common_selector_red),
 *                                                      ThemeManager.getDimens(R.dimen.fmwk_dimen_2),
 *                                                      1.0f, 0.85f));
 *     </pre>
 * </P>
 */
public class GridItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Tolerance in pixels. A gap of 5 or less between a child's edge and the parent's content edge
     * marks the last column or row.
     */
    private final static int DEVIATION = 5;

    private Paint mPaint;
    private int mLineWidth = 1; // 分割线宽度
    private float mHorizontalLineLengthScale = 1.0f; // 水平线长度拉伸比例, 1为原始长度
    private float mVerticalLineLengthScale = 1.0f; // 竖直线长度拉伸比例, 1为原始长度

    public GridItemDecoration() {
        // Uses the translucent black that the class doc describes, a 1 pixel line and full-length
        // lines in both directions.
        this(0x33000000, 1, 1.0f, 1.0f);
    }

    /**
     * 构造一个网格布局分割线
     * @param color 网格分割线颜色
     * @param lineWidth 网格分割线宽度
     * @param hlLengthScale 水平网格线长度缩放比例, 1.0 为原始长度
     * @param vlLengthScale 竖直网格线长度缩放比例, 1.0 为原始长度
     */
    public GridItemDecoration(@ColorInt int color, int lineWidth,
                              float hlLengthScale, float vlLengthScale) {
        mLineWidth = lineWidth;
        mHorizontalLineLengthScale = hlLengthScale;
        mVerticalLineLengthScale = vlLengthScale;

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(lineWidth);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        int childCount = parent.getChildCount();
        View childView;

        for (int i = 0; i < childCount; i++) {
            childView = parent.getChildAt(i);

            // 是不是最后一列
            if (DEVIATION < parent.getRight() - parent.getPaddingRight()
                    - parent.getLeft() - childView.getRight()) {
                // 画竖直线
                float offset = (1 - mVerticalLineLengthScale) * childView.getHeight() / 2f;
                // At scale 1.0 the ends are inset by half the line width using integer division,
                // so width 1 gives 0 and width 2 gives 1. Horizontal lines get no such inset.
                if (0 == offset) offset = mLineWidth / 2;

                c.drawLine(childView.getRight(),
                           childView.getTop() + offset,
                           childView.getRight(),
                           childView.getBottom() - offset,
                           mPaint);
            }

            // 是不是最后一行
            if (DEVIATION < parent.getBottom() - parent.getPaddingBottom()
                    - parent.getTop() - childView.getBottom()) {
                // 画水平线
                float offset = (1 - mHorizontalLineLengthScale) * childView.getWidth() / 2f;
                c.drawLine(childView.getLeft() + offset,
                           childView.getBottom(),
                           childView.getRight() - offset,
                           childView.getBottom(),
                           mPaint);
            }
        }
    }

    /***********************************************************************************************
     * @category   全局属性设置接口
     **********************************************************************************************/
    public void setHorizontalLineLengthScale(float scale) {
        // Takes effect the next time onDrawOver runs.
        this.mHorizontalLineLengthScale = scale;
    }

    public void setVerticalLineLengthScale(float scale) {
        this.mVerticalLineLengthScale = scale;
    }

    public void setLineWidth(int lineWidth) {
        this.mLineWidth = lineWidth;
        // Keeps the stroke in step with mLineWidth, which the vertical-line inset reads.
        mPaint.setStrokeWidth(lineWidth);
    }

    public void setLineColor(@ColorInt int color) {
        mPaint.setColor(color);
    }
}
