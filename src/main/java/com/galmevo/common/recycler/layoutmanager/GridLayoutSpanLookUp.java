/*
 * Lets a GridLayoutManager ask the adapter how many spans each position takes. The total span
 * count fixed at construction is passed along with each position, so the adapter can size rows
 * relative to it.
 */
package com.galmevo.common.recycler.layoutmanager;

import android.support.v7.widget.GridLayoutManager;

import com.galmevo.view.recyview.BaseRecyclerAdapter;

/**
 * span 占用设置
 *
 */

public class GridLayoutSpanLookUp extends GridLayoutManager.SpanSizeLookup {
    private BaseRecyclerAdapter mAdapter;
    private int mSpanSize;

    public GridLayoutSpanLookUp(BaseRecyclerAdapter adapter, int spanSize) {
        mAdapter = adapter;
        mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        return mAdapter.getItemSpanSize(mSpanSize, position);
    }
}
