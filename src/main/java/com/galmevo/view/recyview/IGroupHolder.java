package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * 展开收起监听
 * <p>
 */
public interface IGroupHolder<T extends BaseGroupHolderData> {

    /**
     * 当项目被点击时
     */
    void onItemClick(@NonNull View view, @NonNull T holderData);

    /**
     * 当展开时
     */
    void onGroupExpanded(T group);

    /**
     * 当收起时
     */
    void onGroupCollapsed(T group);
}
