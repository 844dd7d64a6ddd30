/*
 * Places children evenly on a ring. onMeasure sizes a square from the inner radius and the largest
 * child side, and onLayout puts child i at angle 2πi/count, starting at the top. setInnerRadius
 * triggers a new layout pass.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把子视图均匀排在一个圆环上: 从正上方开始顺时针, 子视图中心到圆心的距离为内半径加子视图半径
 */
public class CircleLayout extends ViewGroup {
    private int mInnerRadius;

    public CircleLayout(Context context) {
        this(context, null);
    }

    public CircleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param innerRadius 内半径, 单位px
     */
    public void setInnerRadius(int innerRadius) {
        mInnerRadius = innerRadius;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int childSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            childSize = Math.max(childSize, Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()));
        }
        // Child centers sit at the inner radius plus half the child's size, so the far edges reach
        // the inner radius plus the full size: inner 100 and child 40 give 280 px.
        int size = 2 * (mInnerRadius + childSize);
        setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(size + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int cx = (r - l) / 2;
        int cy = (b - t) / 2;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            double radius = mInnerRadius + Math.max(w, h) / 2.0;
            // Subtracting π/2 starts at the top, and since y grows downward, increasing angle runs
            // clockwise: 4 children land at top, right, bottom and left.
            double angle = 2 * Math.PI * i / count - Math.PI / 2;
            int x = cx + (int) (radius * Math.cos(angle));
            int y = cy + (int) (radius * Math.sin(angle));
            child.layout(x - w / 2, y - h / 2, x + w / 2, y + h / 2);
        }
    }
}
