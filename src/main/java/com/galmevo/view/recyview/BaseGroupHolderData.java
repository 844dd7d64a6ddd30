/*
 * Data for a group row that holds its own child items, an expand flag that starts expanded,
 * whether a click toggles it, and an optional key that carries the expand state across rebuilt
 * data objects. Its nested GroupHelper flattens a list into the rows to show, inserting the
 * children of each expanded group right after it and recursing into nested groups through
 * getChildList. The helper stores states in a SparseBooleanArray keyed by group key. Groups with
 * key 0 are never stored or restored, so they keep whatever flag their object has.
 */
package com.galmevo.view.recyview;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;

import com.galmevo.view.recyview.impl.IGroupClickListener;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class BaseGroupHolderData extends BaseHolderData {
    private boolean mExpanded = DEF_EXPAND_STATUS;
    private boolean mSupportExpand = true;
    private int mGroupKey = DEF_GROUP_KEY;
    private List<BaseHolderData> mChildren = new ArrayList<>();
    /**
     * Separate from the adapter's helper; it remembers the expand states of groups nested among
     * this group's children.
     */
    private GroupHelper mGroupHelper = new GroupHelper();

    /**
     * Called from BaseGroupHolder.onItemClick when the group is clicked.
     */
    public IGroupClickListener mGroupClickListener;

    static final boolean DEF_EXPAND_STATUS = true;
    private static final int DEF_GROUP_KEY = 0;

    public BaseGroupHolderData() {
    }

    public BaseGroupHolderData(boolean expanded) {
        this();
        mExpanded = expanded;
    }

    public BaseGroupHolderData(@LayoutRes int layoutId) {
        super(layoutId);
    }

    public void changeExpanded() {
        mExpanded = !mExpanded;
    }

    public int getChildCount() {
        return mChildren.size();
    }

    public List<BaseHolderData> getChildList() {
        // Returns a new flattened list, not the stored children, in which each nested expanded
        // group is followed by its own children, so its size can exceed getChildCount(); it also
        // resets this group's saved nested states to those of the current children.
        return mGroupHelper.regroupListData(mChildren);
    }

    /**
     * 采用该接口新增子列表项，其它添加列表子项的接口不要使用
     *
     * @param childData 子列表项
     */
    public void addChildList(BaseHolderData childData) {
        if (childData != null) {
            mChildren.add(childData);
        }
    }

    /**
     * 采用该接口新增子列表项，其它添加列表子项的接口不要使用
     *
     * @param listChild 子列表
     */
    public void addChildList(List<? extends BaseHolderData> listChild) {
        if (listChild != null) {
            mChildren.addAll(listChild);
        }
    }

    /**
     * 采用该接口设置子列表项，其它添加列表子项的接口不要使用
     *
     * @param listChild 子列表
     */
    public void setChildList(List<? extends BaseHolderData> listChild) {
        mChildren.clear();
        if (listChild != null) {
            mChildren.addAll(listChild);
        }
    }

    /**
     * 采用该接口设置列表子项排序，其它方式尽量不要使用
     *
     * @param cmp 子列表排序逻辑
     */
    public void sortChildList(Comparator<BaseHolderData> cmp) {
        if (!SysUtils.Arrays.isEmpty(mChildren)) {
            // Sorting changes the stored order, which the next flattening shows.
            Collections.sort(mChildren, cmp);
        }
    }

    public boolean isChildEmpty() {
        return mChildren.isEmpty();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public boolean isSupportExpand() {
        return mSupportExpand;
    }

    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * 给这个{@link BaseGroupHolderData}设置一个唯一的key值，方便发生变化时，展开状态的保存
     *
     * @param groupKey 不应小于等于0
     */
    public void setGroupHolderDataKey(int groupKey) {
        // Keys of 0 or below fall back to 0, which turns off state saving for this group; for
        // example, key -3 becomes 0.
        if (groupKey > 0) {
            mGroupKey = groupKey;
        } else {
            mGroupKey = DEF_GROUP_KEY;
            Log.Fragment.d("set group holder data key not support, key=" + groupKey);
        }
    }

    /**
     * 单击后是否支持展开折叠，默认是支持的
     * <br>
     * 如果选择false后，点击会直接回调实现的点击监听接口，由实现来自行处理
     *
     * @param supportExpand true or false
     */
    public void setSupportExpand(boolean supportExpand) {
        mSupportExpand = supportExpand;
    }

    static class GroupHelper {
        private SparseBooleanArray mGroupExpandStateList = new SparseBooleanArray();

        void saveGroupState(@NonNull BaseGroupHolderData groupData) {
            saveExpandStatusToList(mGroupExpandStateList, groupData);
        }

        private void setExpandStateList(SparseBooleanArray expandStateList) {
            if (expandStateList != null) {
                mGroupExpandStateList = expandStateList;
            }
        }

        List<BaseHolderData> regroupListData(@NonNull List<? extends BaseHolderData> dataList) {
            ArrayList<BaseHolderData> newGroupList = new ArrayList<>();
            // A fresh table collects the states of the groups in this list and replaces the old
            // one at the end, so keys of groups missing from dataList are forgotten.
            SparseBooleanArray expandStateList = new SparseBooleanArray();

            for (BaseHolderData originData : dataList) {
                newGroupList.add(originData);
                if (originData instanceof BaseGroupHolderData) {
                    BaseGroupHolderData groupData = (BaseGroupHolderData) originData;
                    // Restoring before reading isExpanded lets a rebuilt object with a known key
                    // take the saved state; for example, a new object with key 7, expanded by
                    // default, becomes collapsed if key 7 was saved as collapsed.
                    restoreGroupDataExpandStatus(groupData);
                    if (groupData.isExpanded()) {
                        // getChildList flattens recursively, so the children of nested expanded
                        // groups appear too.
                        newGroupList.addAll(groupData.getChildList());
                    }
                    saveExpandStatusToList(expandStateList, groupData);
                }
            }

            setExpandStateList(expandStateList);
            return newGroupList;
        }

        /**
         * GroupData重建后，从缓存中获取该项的展开状态
         *
         * @param groupData GroupData
         */
        private void restoreGroupDataExpandStatus(@NonNull BaseGroupHolderData groupData) {
            if (groupData.mGroupKey > 0) {
                // The object's current flag is the fallback when its key has no saved entry.
                groupData.mExpanded = mGroupExpandStateList.get(groupData.mGroupKey,
                        groupData.isExpanded());
            }
        }

        /**
         * 保存GroupData的展开状态
         *
         * @param expandStateList 保存GroupData展开状态的列表
         * @param groupData GroupData
         */
        private void saveExpandStatusToList(
                @NonNull SparseBooleanArray expandStateList,
                @NonNull BaseGroupHolderData groupData) {
            if (groupData.mGroupKey > 0) {
                expandStateList.put(groupData.mGroupKey, groupData.isExpanded());
            }
        }
    }
}
