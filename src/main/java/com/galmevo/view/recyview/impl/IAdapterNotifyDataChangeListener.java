/*
 * Callback that receives the adapter whose data has just changed.
 */
package com.galmevo.view.recyview.impl;

import com.galmevo.view.recyview.BaseRecyclerAdapter;

public interface IAdapterNotifyDataChangeListener {
    /**
     * 当Adapter数据发生变化时候触发
     */
    void onDataChanged(BaseRecyclerAdapter adapter);
}
