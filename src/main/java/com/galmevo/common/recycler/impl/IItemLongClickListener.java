/*
 * Callback for a long press on a row; it returns a boolean result to the code that invoked it.
 */
package com.galmevo.common.recycler.impl;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;

/**
 * item长按监听器
 *
 */

public interface IItemLongClickListener<T extends BaseHolderData> {
    boolean onItemLongClick(View view, T data);
}
