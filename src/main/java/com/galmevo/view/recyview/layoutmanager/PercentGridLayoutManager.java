/*
 * Grid layout manager that sizes every item to a fraction of the RecyclerView along the scroll
 * direction and fills the cross direction. Every layout params request, whether default,
 * XML-inflated or converted, is answered by generateDefaultLayoutParams. That method reads the
 * RecyclerView's measured size captured in onAttachedToWindow, so it needs an attached view.
 */
package com.galmevo.view.recyview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class PercentGridLayoutManager extends GridLayoutManager {
    private static final float DEF_PERCENT = 1f;

    private float        mPercent = 1f;
    private RecyclerView mRecyclerView;

    /**
     * @param context
     * @param spanCount span 数
     * @param percent 占用比例 1 代表100%,0.5 代表50%
     */
    public PercentGridLayoutManager(Context context, int spanCount, float percent) {
        super(context, spanCount);
        this.mPercent = percent;
    }

    /**
     * The int form is a divisor: 3 becomes 1/3, so on a 900-pixel-tall vertical grid each item is
     * 300 tall.
     */
    public PercentGridLayoutManager(Context context, int spanCount, int percent) {
        this(context, spanCount, 1f / percent);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        if (canScrollHorizontally()) {
            // The unqualified LayoutParams is GridLayoutManager's own nested type, which the grid
            // expects on its children.
            return new LayoutParams((int) (mRecyclerView.getMeasuredWidth() * mPercent), LayoutParams.MATCH_PARENT);
        } else {
            return new LayoutParams(LayoutParams.MATCH_PARENT, (int) (mRecyclerView.getMeasuredHeight() * mPercent));
        }
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        // The XML attributes are ignored, so sizes declared in item layouts are replaced by the
        // percentage size.
        return generateDefaultLayoutParams();
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // The supplied params are discarded in favour of the percentage size.
        return generateDefaultLayoutParams();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
    }
}
