/*
 * Long-click callback for an item, which returns whether it consumed the event.
 */
package com.galmevo.view.recyview.impl;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;

public interface IItemLongClickListener<T extends BaseHolderData> {
    boolean onItemLongClick(View itemView, T data);
}
