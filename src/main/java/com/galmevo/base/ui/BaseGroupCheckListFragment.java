/*
 * Grouped check list screen. refreshGroupList pulls fresh groups from the subclass and registers
 * this fragment as the listener on every group and child that holds a check state. It then pushes
 * the data to the list and reports the state. Each tap in onChecked toggles the tapped item, then
 * pushes and reports the stored list again. A full page refresh reloads the groups.
 */
package com.galmevo.base.ui;

import android.support.annotation.NonNull;

import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.CheckState;
import com.galmevo.view.recyview.impl.ICheckListener;
import com.galmevo.view.recyview.impl.ICheckStateSet;

import java.util.List;

/**
 * 基于分组列表 {@link BaseListFragment} 的全选列表界面的基本实现
 */
public abstract class BaseGroupCheckListFragment extends BaseListFragment implements ICheckListener {

    /**
     * The last list returned by getUpdateListData. onChecked works on it, and it stays null until
     * the first refreshGroupList.
     */
    private List<BaseGroupHolderData> mListGroup = null;

    @Override
    protected void initView() {
        super.initView();

        // 需要分组列表
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setAdapter(SimpleAdapterHelper.recyclerExpandableAdapter());
    }

    /**
     * 获取最新 GroupHolderData 数据,建议每次都获取新 List 防止 复用或 列表刷新问题
     * @return 子类实现
     */
    abstract protected List<BaseGroupHolderData> getUpdateListData();

    /**
     * 选中状态被 改变的回调
     * @param listGroup 当前分组数据
     */
    abstract protected void onCheckStateChanged(List<BaseGroupHolderData> listGroup);

    /** ICheckListener 单个选中状态被 改变的回调 */
    @Override
    public void onChecked(@NonNull ICheckStateSet stateSet) {
        // Only ALL_CHECKED turns into ALL_UNCHECKED. Any other state becomes ALL_CHECKED.
        CheckState finalState = stateSet.getChecked() == CheckState.ALL_CHECKED ? CheckState.ALL_UNCHECKED : CheckState.ALL_CHECKED;
        stateSet.setChecked(finalState);
        updateListDatas(mListGroup);
        onCheckStateChanged( mListGroup);
    }

    protected void refreshGroupList(){
        List<BaseGroupHolderData> listGroup = getUpdateListData();
        // A null result keeps the previous list and its listeners.
        if(listGroup == null){
            return;
        }
        // 监听选中状态的改变
        for (BaseGroupHolderData groupHolderData : listGroup) {
            // 监听组 checkbox
            if (groupHolderData instanceof ICheckStateSet){
                ((ICheckStateSet) groupHolderData).setCheckListener(this);
            }
            // The child list is iterated directly, so each group must return a non-null list.
            List<BaseHolderData> firstHolderList = groupHolderData.getChildList();
            for (BaseHolderData holderData : firstHolderList) {
                 // 监听子项 checkbox
                 if(holderData instanceof ICheckStateSet){
                     ((ICheckStateSet)holderData).setCheckListener(this);
                 }
            }
        }

        mListGroup = listGroup;
        updateListDatas(mListGroup);
        onCheckStateChanged( mListGroup);
    }

    @Override
    protected void refreshPageUi(boolean isFullRefresh) {
        super.refreshPageUi(isFullRefresh);

        // Partial refreshes skip reloading the group data.
        if (isFullRefresh) {
            refreshGroupList();
        }
    }

}
