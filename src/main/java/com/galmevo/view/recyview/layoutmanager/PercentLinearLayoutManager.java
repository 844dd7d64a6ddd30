/*
 * Linear layout manager that sizes every item to a fraction of the RecyclerView along the scroll
 * direction and fills the cross direction. All layout params, whether default, inflated from XML
 * or converted, come from generateDefaultLayoutParams. That method reads the RecyclerView's
 * measured size, captured in onAttachedToWindow.
 */
package com.galmevo.view.recyview.layoutmanager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * LinearLayoutManager  百分比控制item显示大小
 */
public class PercentLinearLayoutManager extends LinearLayoutManager {

    private static final float DEF_PERCENT = 1f;

    private float        mPercent = 1f;
    private RecyclerView mRecyclerView;

    /**
     *
     * @param context
     * @param percent 占用比例 1 代表100%,0.5 代表50%
     */
    public PercentLinearLayoutManager(Context context, float percent) {
        super(context);
        this.mPercent = percent;
    }

    /**
     * The int form is a divisor: 2 becomes 0.5, so a 1080-pixel-wide horizontal list gets
     * 540-pixel-wide items.
     */
    public PercentLinearLayoutManager(Context context, int percent) {
        this(context, 1f / percent);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        if (canScrollHorizontally()) {
            // Horizontal scrolling scales the width by mPercent and truncates to int; 0.3 of 1000
            // gives 300.
            return new RecyclerView.LayoutParams((int) (mRecyclerView.getMeasuredWidth() * mPercent), ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (mRecyclerView.getMeasuredHeight() * mPercent));
        }
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        // The XML attributes are ignored, so sizes from item layouts never apply.
        return generateDefaultLayoutParams();
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // The given params are dropped and replaced by the percentage size.
        return generateDefaultLayoutParams();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Kept for generateDefaultLayoutParams, which measures against this view.
        mRecyclerView = view;
    }
}
