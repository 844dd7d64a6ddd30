/*
 * Keeps the flat list given to updateData as the source, and shows a derived list in which each
 * expanded group is followed by its children, rebuilt through a GroupHelper that carries expand
 * states between rebuilds by group key. Binding points each group item's click listener back at
 * the adapter. A click on a group then toggles its state, records it, rebuilds the shown list,
 * calls the holder's expand or collapse hook and its click callback, and finally notifies the
 * range of rows added or removed. Group holders must implement IGroupHolder, or the click is
 * logged and ignored. Range notifications are used only after setAnimEnable(true); otherwise the
 * whole list is refreshed.
 */
package com.galmevo.view.recyview;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class BaseExpandableAdapter extends BaseRecyclerAdapter
    implements IItemClickListener<BaseHolderData> {
    /** 保存的包括GroupItem在内的所有数据列表 */
    private List<BaseHolderData> mGroupListDatas
            = new ArrayList<>();
    /**
     * Remembers expand states by group key across rebuilds; each regroupListData call replaces its
     * table with the states of the groups found in the list just passed.
     */
    private BaseGroupHolderData.GroupHelper mGroupHelper = new BaseGroupHolderData.GroupHelper();

    /** 数据变化时使用动画 */
    private boolean mShowAnim;

    public BaseExpandableAdapter(@NonNull BaseHolderFactory holderFactory) {
        super(holderFactory);
    }

    /**
     * 调整滚动位置
     * <br>
     * 滚动列表到该组的后一项
     *
     * @param groupHolder GroupHolder
     */
    private void adjustGroupPositionIfNeeded(@NonNull BaseHolder groupHolder) {
        RecyclerView recyclerView = getAttachedRecycler();
        // Returns without scrolling when the adapter is not attached or the RecyclerView has no
        // layout manager.
        RecyclerView.LayoutManager manager = recyclerView != null
                ? recyclerView.getLayoutManager() : null;
        if (manager != null) {
            // Scrolls so that the row right after the group, its first child when expanded, comes
            // into view.
            manager.scrollToPosition(groupHolder.getAdapterPosition() + 1);
        }
    }

    /**
     * 根据是否使用动画，选择刷新动画或无动画刷新
     *
     * @param insert 插入true, 删除false
     * @param index 变化项的起始索引
     * @param changeCount 变化项的数量
     */
    private void notifyWithAnim(boolean insert, int index, int changeCount) {
        if (mShowAnim) {
            if (insert) {
                notifyItemRangeInserted(index, changeCount);
            } else {
                notifyItemRangeRemoved(index, changeCount);
            }
        } else {
            // Without animation the whole list is rebound, so index and changeCount are ignored.
            notifyDataSetChanged();
        }
    }

    /**
     * 设置列表使用动画显示，默认是没有动画
     *
     * @param enable true
     */
    public void setAnimEnable(boolean enable) {
        mShowAnim = enable;
    }

    /**
     * 更新数据源，保存原数据列表，以便重新整理分组数据
     *
     * @param listDatas 列表数据源
     */
    @Override
    public void updateData(@NonNull List<? extends BaseHolderData> listDatas) {
        // A copy of the source list is kept so later rebuilds, from updateSelf or a group click,
        // start from the unexpanded source and not from the shown list.
        mGroupListDatas.clear();
        mGroupListDatas.addAll(listDatas);
        // For example, source [G1, G2] with G1 expanded and holding two children becomes [G1, c1,
        // c2, G2].
        listDatas = mGroupHelper.regroupListData(listDatas);
        super.updateData(listDatas);
        // 滚动空闲且允许刷新时，刷新整个列表
        if (isIdleScrollState() && isRefreshEnable()) {
            notifyDataSetChanged();
        }
    }

    /**
     * 按保存的数据重新整理分组并刷新列表
     */
    public void updateSelf() {
        // Saved states are applied again, so groups with a key keep their expand state while their
        // children are reflattened.
        List<BaseHolderData> regroupList = mGroupHelper.regroupListData(mGroupListDatas);
        super.updateData(regroupList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemSpanSize(int maxSpanCount, int position) {
        BaseHolderData data = getItemData(position);
        // Group items always take the full row.
        return data instanceof BaseGroupHolderData ? maxSpanCount :
                super.getItemSpanSize(maxSpanCount, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        BaseHolderData data = getItemData(position);
        if (data instanceof BaseGroupHolderData) {
            BaseGroupHolderData groupData = (BaseGroupHolderData)data;
            // 添加点击监听，用来处理分类的展开和折叠
            if (groupData.isSupportExpand() || data.mItemClickListener == null
                    || groupData.mGroupClickListener != null) {
                groupData.mItemClickListener = this;
            }
        }
        super.onBindViewHolder(holder, position);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(View itemView, BaseHolderData data) {
        if (!(data instanceof  BaseGroupHolderData)) {
            return;
        }

        BaseGroupHolderData groupData = (BaseGroupHolderData)data;
        if (!(groupData.mHolder instanceof IGroupHolder)) {
            Log.Activity.e("可展开项的数据与Holder不匹配，检查数据的LayoutId中是否有正确的Tag，" +
                    "Holder实现IGroupHolder接口");
            return;
        }

        IGroupHolder groupHolder = (IGroupHolder) groupData.mHolder;

        if (!groupData.isSupportExpand()) {
            // 不支持展开的话，不要改变展开状态，直接回调
            groupHolder.onItemClick(itemView, groupData);
            return;
        }

        // 改变展开和折叠状态
        groupData.changeExpanded();
        // Saving the new state before the rebuild stops regroupListData's restore step from
        // setting a keyed group back to its old value.
        mGroupHelper.saveGroupState(groupData);
        // Index and shown size are read before the shown list is rebuilt, and the change in size
        // counts all shown children, nested ones included. For example, a group at index 3 with 4
        // shown children notifies items 4 to 7.
        int groupIndex = mDatas.indexOf(data);
        int oldCount = mDatas.size();
        super.updateData(mGroupHelper.regroupListData(mGroupListDatas));
        int changedCount = Math.abs(mDatas.size() - oldCount);
        // The hooks and the scroll run after the shown list is rebuilt but before the adapter is
        // notified.
        if (groupData.isExpanded()) {
            groupHolder.onGroupExpanded(groupData);
            adjustGroupPositionIfNeeded(groupData.mHolder);
        } else {
            groupHolder.onGroupCollapsed(groupData);
        }
        groupHolder.onItemClick(itemView, groupData);
        // Inserts when the group is now expanded and removes when it is collapsed, starting just
        // below the group.
        notifyWithAnim(groupData.isExpanded(), groupIndex + 1, changedCount);
    }
}
