/*
 * Click callback for an item, given its view and bound data.
 */
package com.galmevo.view.recyview.impl;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;

public interface IItemClickListener<T extends BaseHolderData> {
    void onItemClick(View itemView, T data);
}
