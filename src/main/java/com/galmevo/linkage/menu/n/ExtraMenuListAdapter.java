/*
 * Binds MenuItemChild entries to single-text rows in a list adapter. getView builds a ViewHolder
 * only when no recycled view is passed in, and keeps it as the view's tag so later binds can reuse
 * it. Each bind sets the title and the selected state, and decides whether the new-info dot is
 * shown.
 */
package com.galmevo.linkage.menu.n;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.menu.MenuItemChild;

public class ExtraMenuListAdapter extends BaseListAdapter<MenuItemChild> {

    public ExtraMenuListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its holder is
        // stored as the tag; otherwise the holder comes from the tag set when that row was first
        // built.
        if (convertView == null) {
            holder = new ViewHolder(mContext, parent);
            convertView = holder.convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItemChild item = getItem(position);
        holder.initView(item);
        return convertView;
    }


    public class ViewHolder {

        public View convertView;

        private View mVTopLine;
        private TextView mTvTitle;
        private View mVBottomLine;
        private TextView mDot;

        public ViewHolder(Context mContext, ViewGroup parent) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_single_text, parent, false);
            mVTopLine = convertView.findViewById(R.id.single_text_top_line);
            mTvTitle = convertView.findViewById(R.id.single_text_desc);
            mVBottomLine = convertView.findViewById(R.id.single_text_bottom_line);
            mDot = convertView.findViewById(R.id.sigle_text_new_dot);
            // Both divider lines are hidden once, at creation. initView never touches them, so
            // reused rows stay without lines.
            mVTopLine.setVisibility(View.GONE);
            mVBottomLine.setVisibility(View.GONE);
        }

        public void initView(MenuItemChild item) {
            mTvTitle.setText(item.title);
            mTvTitle.setSelected(item.isSelected);
            // The dot shows only on an unselected item whose id has new join info. A selected
            // item, or one with no new info, hides it. Every bind sets the dot one way or the
            // other, so a reused row never keeps the previous item's dot.
            if (!item.isSelected && LinkageCommunityUtils.hasNewJoinInfoByCommunityId(item.id)) {
                mDot.setVisibility(View.VISIBLE);
            } else {
                mDot.setVisibility(View.GONE);
            }
        }
    }
}
