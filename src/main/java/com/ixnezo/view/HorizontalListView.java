/*
 * A horizontal scroller that holds one LinearLayout row, refilled from the adapter. setAdapter
 * moves the data-set observer from the old adapter to the new one and fills the row at once. Any
 * later change or invalidation clears the row and asks the adapter for every view again, passing
 * no recycled view.
 */
package com.ixnezo.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 水平列表: 按适配器的数据从左到右排列各项, 可左右滚动; 数据变化时重新排列。
 */
public class HorizontalListView extends HorizontalScrollView {
    private final LinearLayout mContainer;
    private ListAdapter mAdapter;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A HorizontalScrollView takes a single child, so all items go into this row; its
        // wrap_content width lets it grow wider than the view and scroll.
        addView(mContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // Unregistering first keeps the old adapter from refilling this view after it has been
            // replaced.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillItems();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    private void fillItems() {
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            // convertView is always null, so each fill builds new item views.
            mContainer.addView(mAdapter.getView(i, null, mContainer));
        }
    }

    /** 最右端(最后一项)的滚动位置 */
    public int getNextX() {
        // The largest scroll x is the row width minus the view width, or 0 when the items fit; 900
        // px of items in a 300 px view gives 600.
        return Math.max(0, mContainer.getWidth() - getWidth());
    }

    /** 平滑滚动到x, 布局完成后执行 */
    public void scrollTo(final int x) {
        // Posted so the row has been laid out and its width is known when the target is clamped.
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(Math.min(x, getNextX()), 0);
            }
        });
    }
}
