/*
 * Backs an ExpandableListView with a list of groups and a parallel list of child lists, where
 * child list i holds the children of group i. Lookups check the upper bounds and return null or 0
 * instead of throwing. Ids are plain positions, and view creation is left to subclasses.
 */
package com.galmevo.base.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.List;

public abstract class BaseExpandAdapter<G, C> extends BaseExpandableListAdapter{
    protected List<G> mGroupList = null;
    protected List<List<C>> mChildList = null;
    protected Context mContext = null;
    protected ExpandableListView mExpandListView = null;

    protected BaseExpandAdapter(Context context, List<G> groupList,
                                @NonNull List<List<C>> childList) {
        // Keeps the application Context, so the adapter does not hold on to the caller's Activity.
        mContext = context.getApplicationContext();
        mGroupList = groupList;
        mChildList = childList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions past the end return null. For example, group 3 with only three child lists
        // gives null.
        if(mChildList != null && groupPosition < mChildList.size()
                && childPosition < mChildList.get(groupPosition).size()){
            return mChildList.get(groupPosition).get(childPosition);
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids equal positions, so they change whenever items move. hasStableIds returns false to
        // match.
        return mChildList == null ? 0 : childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if(mChildList != null && groupPosition < mChildList.size()){
            return mChildList.get(groupPosition).size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if(mGroupList != null && groupPosition < mGroupList.size()){
            return mGroupList.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return mGroupList == null ? 0 : mGroupList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mGroupList == null ? 0 : groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setListView(@NonNull ExpandableListView listView) {
        mExpandListView = listView;
    }
}
