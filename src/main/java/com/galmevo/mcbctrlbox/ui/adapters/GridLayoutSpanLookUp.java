/*
 * Lets a GridLayoutManager ask the adapter how many spans each position takes, handing it the
 * grid's total span count stored at construction.
 */
package com.galmevo.mcbctrlbox.ui.adapters;

import android.support.v7.widget.GridLayoutManager;

import com.galmevo.view.recyview.BaseRecyclerAdapter;

public class GridLayoutSpanLookUp extends GridLayoutManager.SpanSizeLookup {
    private BaseRecyclerAdapter mAdapter;
    private int mSpanSize;

    public GridLayoutSpanLookUp(BaseRecyclerAdapter adapter, int spanSize) {
        this.mAdapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        return mAdapter.getItemSpanSize(mSpanSize, position);
    }

}
