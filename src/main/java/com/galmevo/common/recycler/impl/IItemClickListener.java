/*
 * Callback for a tap on a row, receiving the tapped view and that row's data.
 */
package com.galmevo.common.recycler.impl;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;

/**
 * item点击监听器
 *
 */

public interface IItemClickListener<T extends BaseHolderData> {
    void onItemClick(View view, T data);
}
