/*
 * Default group holder whose click handler forwards a group click to the data's group click
 * listener when one is set, and otherwise does nothing.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.view.View;

public abstract class BaseGroupHolder<T extends BaseGroupHolderData> extends BaseHolder<T>
    implements IGroupHolder<T> {
    public BaseGroupHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemClick(@NonNull View itemView, @NonNull T groupData) {
        // 设置了组条目点击监听时回调
        if (groupData.mGroupClickListener != null) {
            groupData.mGroupClickListener.onGroupItemClick(itemView, groupData);
        }
    }
}
