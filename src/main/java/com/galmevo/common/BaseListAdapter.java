/*
 * Base for ListView adapters that holds a list of items and answers count, item and id from it,
 * leaving getView to subclasses. The constructor and setDataSource both turn a null argument into
 * an empty ArrayList and otherwise keep the caller's list by reference. setListView stores the
 * owning ListView for subclasses to use.
 */
package com.galmevo.common;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，持有数据源与所在的ListView，子类只需实现getView
 *
 * @param <T> 条目数据类型
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDataSource;
    protected ListView mListView;

    public BaseListAdapter(Context context) {
        this(context, null);
    }

    public BaseListAdapter(Context context, List<T> dataSource) {
        mContext = context;
        // A null list becomes an empty one so that getCount returns 0 instead of failing.
        mDataSource = dataSource != null ? dataSource : new ArrayList<T>();
    }

    /**
     * 设置数据源，需调用notifyDataSetChanged刷新
     */
    public void setDataSource(List<T> dataSource) {
        mDataSource = dataSource != null ? dataSource : new ArrayList<T>();
    }

    public void setListView(ListView listView) {
        mListView = listView;
    }

    @Override
    public int getCount() {
        return mDataSource.size();
    }

    @Override
    public T getItem(int position) {
        // Positions outside the list throw from List.get.
        return mDataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when items are inserted or removed.
        return position;
    }
}
