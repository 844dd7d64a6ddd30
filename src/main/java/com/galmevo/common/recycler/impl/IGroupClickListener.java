/*
 * Callback for a tap on a group item, receiving the tapped view and its row data.
 */
package com.galmevo.common.recycler.impl;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;

/**
 * 分组item点击监听器
 *
 */

public interface IGroupClickListener<T extends BaseHolderData> {
    void onGroupItemClick(View view, T data);
}
