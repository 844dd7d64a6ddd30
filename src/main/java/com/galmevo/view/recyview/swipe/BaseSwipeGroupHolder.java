/*
 * Group header holder. It keeps all of BaseSwipeHolder's swipe menu handling, and asks
 * SwipeItemHelper to close the open swipe item with animation whenever a group collapses or
 * expands. A click on the header goes to the group data's mGroupClickListener.
 */
package com.galmevo.view.recyview.swipe;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.IGroupHolder;

/**
 * RecyclerView侧滑的分组Holder基类
 *
 */
public abstract class BaseSwipeGroupHolder<T extends BaseGroupHolderData> extends BaseSwipeHolder<T>
        implements IGroupHolder<T> {

    public BaseSwipeGroupHolder(View itemView) {
        super(itemView);
    }


    @Override
    public void onGroupCollapsed(T groupData) {
        //组合被折叠，关闭打开的侧滑Item
        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
    }

    @Override
    public void onGroupExpanded(T groupData) {
        //组合被展开，关闭打开的侧滑Item
        SwipeItemHelper.getInstance().closeOpenedSwipeItemWithAnim();
    }

    /**
     * Nothing happens when the group data has no mGroupClickListener.
     */
    @Override
    public void onItemClick(@NonNull View v, @NonNull T groupData) {
        //非分组Item的点击事件
        if (groupData.mGroupClickListener != null) {
            groupData.mGroupClickListener.onGroupItemClick(v, groupData);
        }
    }
}
