/*
 * A RelativeLayout whose height always equals its width. onMeasure first takes the default size
 * from the width spec. It then measures the layout and its children with an EXACTLY spec of that
 * width for both dimensions, so the final size is square.
 */
package com.galmevo.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 高度与宽度相等的RelativeLayout
 */
public class SquareRelativeLayout extends RelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0,
                heightMeasureSpec));

        int childWidthSize = getMeasuredWidth();
        // 高度和宽度一样
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        // 对子View进行测量
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
