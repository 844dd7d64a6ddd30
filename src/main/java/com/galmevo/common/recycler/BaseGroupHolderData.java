package com.galmevo.common.recycler;

import com.galmevo.view.recyview.BaseHolderData;
import android.support.annotation.LayoutRes;

import com.galmevo.view.recyview.impl.IGroupClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义
 * 提供给可折叠{@link BaseExpandableAdapter} 判断当前数据是否为可折叠项
 * 在使用时，同一个分组项原则上必须对应使用一个ViewHolder对应与{@link BaseGroupHolder}
 * 同时，该数据对应的视图的点击会回调到ViewHolder当中处理
 */
public abstract class BaseGroupHolderData extends BaseHolderData {

    /**
     * Optional; null means a click only expands or collapses.
     */
    public IGroupClickListener<BaseGroupHolderData> mGroupClickListener;    // 点击事件回调

    /**
     * setChildList copies into this list, but getChildList returns it directly, so edits through
     * it appear at the next flatten without any notify.
     */
    private List<BaseHolderData> mChildren = new ArrayList<>();             // 当前分组的所有子项目
    private boolean mExpanded;                                              // 是否为展开状态

    /**
     * 构造函数
     * @param layoutIds 分组视图对应的LayoutID
     */
    public BaseGroupHolderData(@LayoutRes int layoutIds) {
        super(layoutIds);
    }

    /**
     * 点击之后改变当前分组的展开状态标志为是否展开
     */
    public void changeExpanded() {
        this.mExpanded = !this.mExpanded;
    }

    /**
     * 设置当前分组的内容
     * @param children 内容
     */
    public void setChildList(List<? extends BaseHolderData> children) {
        mChildren.clear();
        // null leaves the group with no children.
        if(children != null)
            mChildren.addAll(children);
    }

    /**
     * 获取当前分组内所有的子项
     * @return 子项集合
     */
    public List<BaseHolderData> getChildList() {
        return mChildren;
    }

    /**
     * 获取当前分组下子项的数量
     * @return 子项数量
     */
    public int getChildCount() {
        return mChildren.size();
    }

    /**
     * 获取当前分组是否是展开的状态
     * @return true  展开
     */
    public boolean isExpanded() {
        return mExpanded;
    }

    /**
     * 设置当前分组展开状态 true为展开
     * @param expand 收缩与展开状态
     */
    public void setExpand(boolean expand) {
        // Does not refresh the list; takes effect at the next updateData or toggle.
        this.mExpanded = expand;
    }
}
