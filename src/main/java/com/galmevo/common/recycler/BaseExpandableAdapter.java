/*
 * Flattens a list of groups and plain items into the single list that the base adapter draws,
 * where each group is followed by its children only while it is expanded. updateData keeps the
 * caller's top-level list in mGroupListDatas and passes the flattened copy to the base class.
 * Binding makes this adapter the click listener of each group's data, which routes group clicks to
 * onItemClick. onItemClick toggles the group, re-flattens from mGroupListDatas, calls the group
 * holder's expand or collapse callback and then its click callback, and then notifies the view.
 */
package com.galmevo.common.recycler;

import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseHolderFactory;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import android.support.annotation.NonNull;
import android.view.View;

import com.ixnezo.utils.Log;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <h3>定义</h3>
 * 继承BaseRecyclerAdapter扩展可展开的RecyclerAdapter实现
 * <h3>实现原理</h3>
 * 重新建立一套所有的ListData的映射，在内部使用展开后的可显示列表传给RecyclerView绘制
 * 通过不同ViewType区分分组布局与子项布局实现分组子项的不同布局
 * 目前只支持单层结构，即一级分组一级子项内容
 * 通过增加{@link #mShowAnim} 可决策是否显示展开与收起的动画
 * {@link #updateData(List)} 在更新数据时会重新映射展开列表{@link #regroupListData(List)}进行更新
 * 同时在更新结束时使用{@link #notifyDataSetChanged()}进行一次唯一刷新
 * 分组时使用ItemViewType来确定当前显示的是分组头还是子项，但是不同分组下的子项Holder可以不一样
 * 同级分组Holder必须一样
 * <p>
 * <h3>使用注意事项</h3>
 * 设置{@link #setAnimEnable(boolean)}进行开关动画，建议开启
 * 区分分组与子项的方式：根据传入的数据是否继承自/是否是{@link BaseGroupHolderData}确定
 * 请务必不要使用{@link #notifyDataSetChanged()}或者{@link #notifyItemRangeChanged(int, int)}
 * 进行强制全部刷新或者部分变化刷新，因为{@link #notifyDataSetChanged()}
 * 只会进行当前显示部分的刷新而且父类与子类的数据并不一致，所以无法保证事件的正常通知结果。
 * 若要刷新整组项可以调用更新{@link #updateData(List)}方法进行更新
 */
public class BaseExpandableAdapter extends BaseRecyclerAdapter implements IItemClickListener<BaseHolderData> {

    /**
     * Defaults to false, so every toggle does a full notifyDataSetChanged until
     * setAnimEnable(true) is called.
     */
    private boolean mShowAnim;                                  // 收缩的时候是否要显示动画效果
    /**
     * The unflattened list from the last updateData call, which is the source for every re-flatten
     * on click, while mDatas in the base class holds the flattened view.
     */
    private List<BaseHolderData> mGroupListDatas = new ArrayList<>();   //分组条目列表

    /**
     * 外部传入HolderFactory实现构造
     *
     * @param factory Holder工厂
     */
    public BaseExpandableAdapter(@NonNull BaseHolderFactory factory) {
        super(factory);
    }

    /**
     * 通知数据项更新
     * @param isInsert  是否为插入项
     * @param positionStart 插入或删除的位置
     * @param itemCount 插入或删除的数量
     */
    private void notifyWithAnim(boolean isInsert , int positionStart, int itemCount) {
        // Ranged notifications let RecyclerView animate only the child rows that appear or vanish;
        // otherwise the whole list is redrawn.
        if (mShowAnim) {
            if(isInsert) {
                notifyItemRangeInserted(positionStart, itemCount);
            } else {
                notifyItemRangeRemoved(positionStart, itemCount);
            }
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * 将可展开的数据列表遍历，判断是否被展开，如果被展开，就将子项数据全部设置到正确的数据列表中
     * 由于使用ViewType作为区分当前的类型是分组还是子项，在不同的数据内又是不同的布局因此可以直接将分组
     * 与子项的数组设置到同一个列表中，作为统一的可显示的项目进行传递。
     *
     * @param datas 待展开的列表
     * @return 展开后的列表
     */
    private List<BaseHolderData> regroupListData(@NonNull List<? extends BaseHolderData> datas) {
        // Example: group A (expanded, 2 children) and group B (collapsed, 3 children) give [A, a1,
        // a2, B], which has 4 rows.
        List<BaseHolderData> newLists = new ArrayList<>();

        for (BaseHolderData data : datas) {
            newLists.add(data);
            // Only one level is expanded: a child that is itself a group is added as a row, but
            // its own children are never added.
            if (data instanceof BaseGroupHolderData) {
                BaseGroupHolderData groupData = (BaseGroupHolderData) data;
                if (groupData.isExpanded())
                    newLists.addAll(groupData.getChildList());
            }
        }

        return newLists;
    }

    @Override
    public int getItemSpanSize(int allSize, int position) {
        // position indexes the flattened list. Groups take the full row (allSize); other items
        // defer to the base class.
        BaseHolderData data = mDatas.get(position);

        // 分组数据条目各占一行
        return data instanceof BaseGroupHolderData ? allSize : super.getItemSpanSize(allSize, position);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // The listener is only attached here, so a group routes clicks to this adapter only after
        // it has been bound at least once.
        BaseHolderData data = getItemData(position);
        // 补充分组项的点击事件监听
        if (data != null && data instanceof BaseGroupHolderData)
            ((BaseGroupHolderData) data).mItemClickListener = this;

        super.onBindViewHolder(holder, position);
    }

    /**
     * groupIndex comes from the flattened list before the re-flatten; toggling changes only the
     * rows after the group, so the index stays valid. Example: a group at row 3 with 2 children
     * that expands gives rows 4 and 5 inserted, and the same group collapsing removes those rows.
     */
    @Override
    public void onItemClick(View view, BaseHolderData data) {
        if (!(data instanceof BaseGroupHolderData))
            return;

        BaseGroupHolderData groupHolderData = (BaseGroupHolderData) data;

        // The holder stored on the data must be a BaseGroupHolder; if it isn't, the click is
        // logged and dropped before the expanded flag is touched.
        if (!(groupHolderData.mHolder instanceof BaseGroupHolder)) {
            // 可展开的数据必须要与可展开/收缩的Holder配合
            Log.Activity.e("可展开项的数据与Holder不匹配，检查数据的LayoutId中是否有正确的Tag");
            return;
        }

        BaseGroupHolder groupHolder = (BaseGroupHolder) groupHolderData.mHolder;

        // 只对数据进行展开与收缩，数据的更新需要单独的实现添加操作
        groupHolderData.changeExpanded();
        // 获取该分组在当前显示的列表中的下标位置
        int groupIndex = mDatas.indexOf(data);
        // 当前分组下（展开或者已收缩）子项的数量
        int childCount = groupHolderData.getChildCount();

        // 1. 在当前Base列表中重新映射展开后所需要显示的列表
        super.updateData(regroupListData(mGroupListDatas));
        // 2. 根据展开状态决定回调展开还是收缩项
        if (groupHolderData.isExpanded()) {
            // The callbacks run after the base list has been rebuilt, so the holder sees the new
            // state and the new rows.
            groupHolder.onGroupExpanded(groupHolderData);
        } else {
            groupHolder.onGroupCollapsed(groupHolderData);
        }
        // 3. 在收缩或展开或点击回调后通知点击事件
        groupHolder.onItemClick(view, groupHolderData);
        // 4. 在数据变化后刷新可展开的列表
        notifyWithAnim(groupHolderData.isExpanded(), groupIndex + 1, childCount);
    }

    /**
     * 设置收缩与展开时的动画是否使用
     *
     * @param use 是否开启动画
     */
    public void setAnimEnable(boolean use) {
        // Takes effect from the next toggle; updateData always does a full refresh whatever this
        // flag is set to.
        mShowAnim = use;
    }

    /**
     * 更新所有的分组列表
     * 由于使用ViewType作为区分当前的类型是分组还是子项，在不同的数据内又是不同的布局因此可以直接将分组
     * 与子项的数组设置到同一个列表中，作为统一的可显示的项目进行传递。
     *
     * @param datas 新的数据集合
     */
    @Override
    public void updateData(@NonNull List<? extends BaseHolderData> datas) {
        mGroupListDatas.clear();
        // A separate list owned by the adapter, but the group objects are shared, so the expanded
        // flags that clicks set also change the caller's objects.
        mGroupListDatas.addAll(datas);
        // 映射展开数据为可显示列表
        super.updateData(regroupListData(datas));
        // 内部唯一刷新，防止在展开与收缩后进行全部刷新需要保证重新映射
        notifyDataSetChanged();
    }
}
