/*
 * Draws divider lines over a RecyclerView: one along the top edge of the list and one under each
 * child, indented from the left by mVerticalPadding. The width given in dp becomes the paint's
 * stroke width, and the color can be changed later through setLineColor.
 */
package com.galmevo.mcbgw.ui.rmt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.wukit.tools.system.SysUtils;

public class RmtItemDecoration extends RecyclerView.ItemDecoration {
    protected Paint mPaint;
    protected int mSpace;
    protected int mLineColor = 0x33FFFFFF;

    // 行左侧边距
    protected int mVerticalPadding;

    /**
     * width is in dp; at density 2 a width of 1 gives a 2 px stroke and an mSpace of 1.
     */
    public RmtItemDecoration(@NonNull Context context, float width) {
        int px = SysUtils.Dimen.dp2px(context, width);
        mSpace = px / 2;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeWidth(px);
        mPaint.setColor(mLineColor);
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Default indent of 12dp; setChildVerticalPadding replaces it with a raw pixel value.
        mVerticalPadding = SysUtils.Dimen.dp2px(context, 12);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        // 首行分割线
        c.drawLine(0f, 0f, parent.getRight(), 0f, mPaint);

        // 绘制每行底部分割线
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int bottom = child.getBottom();
            // Children whose bottom edge lies below the parent's bottom value get no line.
            if (bottom > parent.getBottom()){
                continue;
            }
            int left = child.getLeft();
            int right = child.getRight();
            // The line starts at the child's left plus the indent and runs to its right edge, e.g.
            // left 0 with a 36 px indent starts at x = 36.
            c.drawLine(left + mVerticalPadding, bottom, right, bottom, mPaint);
        }
    }

    /**
     * 设置分割线左侧空白宽度
     * @param verticalPadding 分割线左侧空白宽度，绝对像素值，非百分比
     */
    public void setChildVerticalPadding(int verticalPadding){
        mVerticalPadding = verticalPadding;
    }

    /**
     * 设置分割线颜色
     * @param lineColor 分割线颜色，AARRGGBB，如遍历绘制阶分别0-255
     *                  AA为alpha也就是透明度，FF为不透明，00为透明
     *                  再为R（红）G（绿）B（蓝）
     */
    public void setLineColor(int lineColor){
        this.mLineColor = lineColor;
        // The paint holds the color actually used in drawing, so updating only the field would not
        // change the lines.
        mPaint.setColor(mLineColor);
    }
}
