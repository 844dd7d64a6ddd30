/*
 * Span lookup that asks the adapter for each position's span, passing along the span count given
 * at construction.
 */
package com.galmevo.view.recyview;

import android.support.v7.widget.GridLayoutManager;

/**
 * 简单作为Span
 * <p>
 */
public class SimpleGridSpan extends GridLayoutManager.SpanSizeLookup {

    private BaseRecyclerAdapter mAdapter;
    private int mSpanSize;

    public SimpleGridSpan(BaseRecyclerAdapter adapter, int spanSize) {
        this.mAdapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        return mAdapter.getItemSpanSize(mSpanSize, position);
    }
}
