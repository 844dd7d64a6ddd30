/*
 * Feeds an ExpandableListView from two parallel lists: group i's timestamp and the rows under
 * group i. updateData copies the outer lists in, so later clears of the caller's lists do not
 * change what is shown until the next update. The inner row lists stay shared. Group and row views
 * come from ViewGroupHolder and ViewChildHolder and are reused through the view tag.
 */
package com.galmevo.history;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseExpandableListAdapter {
	
	private List<Integer> mGroupData;
	private List<List<CommHistoryUiItem>> mChildData;
	private ExpandableListView mExpandableListView;

	public HistoryListAdapter(ExpandableListView expandableListView) {
		mExpandableListView = expandableListView;
		
		mGroupData = new ArrayList<>();
		mChildData = new ArrayList<>();
	}
	
	/** 展开全部 */
	public void expandAll() {
		// Expands through the list view given at construction, one call for each group currently
		// held.
		for (int i=0; i<mGroupData.size(); i++) {
			mExpandableListView.expandGroup(i);
		}
	}

	/**
	 * 更新数据
	 * 
	 * @param groupData
	 *            父级数据
	 * @param childData
	 *            子级数据
	 */
	public void updateData(List<Integer> groupData, List<List<CommHistoryUiItem>> childData) {
		// A null argument leaves the current data in place.
		if (groupData == null || childData == null) {
			return;
		}
		mGroupData.clear();
		mGroupData.addAll(groupData);
		mChildData.clear();
		mChildData.addAll(childData);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (mChildData == null || mChildData.size() == 0) {
			return null;
		}
		if (mChildData.get(groupPosition) == null) {
			return null;
		}
		return mChildData.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ViewChildHolder holder;
		// A recycled view already carries its holder in its tag. A new view gets its holder stored
		// there so later reuse can find it.
		if (convertView != null) {
			holder = (ViewChildHolder) convertView.getTag();
		} else {
			holder = new ViewChildHolder(parent);
			convertView = holder.getItemView();
			convertView.setTag(holder);
		}
		List<CommHistoryUiItem> childList = mChildData.get(groupPosition);
		if (childList != null) {
			CommHistoryUiItem childItem = childList.get(childPosition);
			holder.bindView(childItem);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (mChildData == null || mChildData.size() == 0) {
			return 0;
		}
		if (mChildData.get(groupPosition) == null) {
			return 0;
		}
		return mChildData.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		if (mGroupData == null) {
			return null;
		}
		return mGroupData.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if (mGroupData == null) {
			return 0;
		}
		return mGroupData.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewGroupHolder holder;
		if (convertView != null) {
			holder = (ViewGroupHolder) convertView.getTag();
		} else {
			holder = new ViewGroupHolder(parent);
			convertView = holder.getItemView();
			convertView.setTag(holder);
		}
		holder.bindView(groupPosition, mGroupData.get(groupPosition));
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are for display only and cannot be selected.
		return false;
	}
}
