/*
 * Click callback for a group row, given its view and bound data.
 */
package com.galmevo.view.recyview.impl;

import android.view.View;

import com.galmevo.view.recyview.BaseHolderData;

public interface IGroupClickListener<T extends BaseHolderData> {
    void onGroupItemClick(View itemView, T data);
}
