package com.galmevo.switchpanel.ui.adapters;

import android.support.v7.widget.GridLayoutManager;

import com.galmevo.view.recyview.BaseRecyclerAdapter;

/**
 * A {@link GridLayoutManager.SpanSizeLookup} for grid which
 * asks the BaseRecyclerAdapter for each item's custom span size.
 */
public class GridLayoutSpanLookUp extends GridLayoutManager.SpanSizeLookup {
    private BaseRecyclerAdapter mAdapter;
    private int mSpanSize;
    /**
     * spanSize is stored as given and passed with every position to the adapter, which decides
     * each item's span.
     */
    public GridLayoutSpanLookUp(BaseRecyclerAdapter adapter, int spanSize) {
        this.mAdapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        return mAdapter.getItemSpanSize(mSpanSize, position);
    }
}
