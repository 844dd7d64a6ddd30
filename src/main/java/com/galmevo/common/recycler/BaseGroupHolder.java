package com.galmevo.common.recycler;

import com.galmevo.view.recyview.BaseHolder;
import android.support.annotation.NonNull;
import android.view.View;

/**
 * <h3>定义</h3>
 * 提供给{@link BaseExpandableAdapter}使用的分组Holder，使用时可直接继承该Holder实现分组的点击监听
 */
public abstract class BaseGroupHolder extends BaseHolder<BaseGroupHolderData> {

    // 必须要有的构造方法
    public BaseGroupHolder(View itemView) {
        super(itemView);
    }

    /**
     * 点击进行收缩时回调
     * 实现该回调获取展开是否进行成功后的事件处理
     *
     * @param groupData 分组数据
     */
    public abstract void onGroupCollapsed(BaseGroupHolderData groupData);
    /**
     * 点击进行展开时回调
     * 实现该回调获取展开是否进行成功后的事件处理
     *
     * @param groupData 分组数据
     */
    public abstract void onGroupExpanded(BaseGroupHolderData groupData);

    /**
     * 重写分组点击回调
     * 每次点击后会返回展开或者收缩的状态，如果需要视图处理，请实现 {@link #onGroupCollapsed(BaseGroupHolderData)}
     * 或者 {@link #onGroupExpanded(BaseGroupHolderData)}
     * @param v 视图
     * @param holderData 携带的数据
     */
    protected void onItemClick(@NonNull View v, @NonNull BaseGroupHolderData holderData) {
        // The adapter has already toggled the state and called onGroupExpanded or
        // onGroupCollapsed, so the listener sees the new state. With no listener set, a click only
        // toggles.
        if (holderData.mGroupClickListener != null)
            holderData.mGroupClickListener.onGroupItemClick(v, holderData);
    }
}
