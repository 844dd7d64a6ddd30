/*
 * Feeds an ExpandableListView with menu groups and, for each group, the child entries at the same
 * index of a parallel list. A group row shows an icon, a title and an optional arrow that turns
 * when the group is expanded. A child row shows a title with a selected state and a divider that
 * is hidden on the last child. It also shows a red dot when a non-selected entry with a nonzero id
 * has new join requests, as reported by LinkageCommunityUtils. Both lists are held by reference,
 * not copied.
 */
package com.galmevo.linkage.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.List;

/**
 * 联动的更多菜单: 每个{@link MenuItem}是一组, 组下是它的子条目(例如家庭列表)
 */
public class ExpMenuListAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final List<MenuItem> mGroups;
    private final List<List<MenuItemChild>> mChildren;

    public ExpMenuListAdapter(Context context, List<MenuItem> groups, List<List<MenuItemChild>> children) {
        mContext = context;
        mGroups = groups;
        mChildren = children;
    }

    @Override
    public int getGroupCount() {
        // A null group list gives an empty menu.
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null child list, one shorter than the groups, or a null entry gives zero children, so
        // groups may outnumber child lists.
        if (mChildren == null || groupPosition >= mChildren.size() || mChildren.get(groupPosition) == null) {
            return 0;
        }
        return mChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so ids follow position when the
        // lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_exp_menu_group, parent, false);
        }
        MenuItem item = mGroups.get(groupPosition);
        ImageView icon = (ImageView) convertView.findViewById(R.id.img_menu_icon);
        TextView title = (TextView) convertView.findViewById(R.id.txt_menu_title);
        ImageView arrow = (ImageView) convertView.findViewById(R.id.img_menu_arrow);
        icon.setImageResource(item.iconResId);
        title.setText(item.title);
        // The arrow is shown or hidden on every bind because a recycled group view may come from
        // an item with a different setting.
        arrow.setVisibility(item.showArrow ? View.VISIBLE : View.GONE);
        // 展开时箭头朝下
        arrow.setRotation(isExpanded ? 90 : 0);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_single_text, parent, false);
            // The top line is hidden only when the view is first inflated; nothing shows it again,
            // so recycled rows keep it hidden.
            convertView.findViewById(R.id.single_text_top_line).setVisibility(View.GONE);
        }
        MenuItemChild child = mChildren.get(groupPosition).get(childPosition);
        TextView title = (TextView) convertView.findViewById(R.id.single_text_desc);
        title.setText(child.title);
        title.setSelected(child.isSelected);
        // Set on every bind because a recycled row can move between last and middle positions.
        convertView.findViewById(R.id.single_text_bottom_line).setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        // 有新的加入申请的家庭显示红点
        boolean newJoin = !child.isSelected && child.id != 0
                && LinkageCommunityUtils.hasNewJoinInfoByCommunityId(child.id);
        // Selected entries and id 0 skip the LinkageCommunityUtils lookup. Visibility is set on
        // both branches, so a recycled row never keeps a stale dot.
        convertView.findViewById(R.id.sigle_text_new_dot).setVisibility(newJoin ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable, so child clicks reach the list's click listener.
        return true;
    }
}
