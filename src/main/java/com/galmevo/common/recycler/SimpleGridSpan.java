/*
 * Tells a GridLayoutManager how many of mSpanSize columns each row takes, by asking the adapter,
 * so that expandable groups can fill a whole row.
 */
package com.galmevo.common.recycler;

import com.galmevo.view.recyview.BaseRecyclerAdapter;
import android.support.v7.widget.GridLayoutManager;

public class SimpleGridSpan extends GridLayoutManager.SpanSizeLookup {
    private BaseRecyclerAdapter mAdapter;
    private int mSpanSize;

    public SimpleGridSpan(BaseRecyclerAdapter adapter, int spanSize) {
        mAdapter = adapter;
        mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int viewType) {
        // The argument is the adapter position that GridLayoutManager passes, despite its name.
        return mAdapter.getItemSpanSize(mSpanSize, viewType);
    }
}
