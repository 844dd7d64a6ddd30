/*
 * Expandable list adapter for editing a custom rule's actions. Groups are CuslnkConditionGroupData
 * rows with a radio-style selected state. Each group's children are config items, and each child's
 * view is chosen by its ui_type through ViewHolder.getViewHolder. Each bound child receives its
 * item, the shared callback, and a bundle holding the rule's selected device serials and, unless
 * the device changed, its line count limit. setCurrentRuleUid loads the serials and the rule
 * config that this bundle uses. When there is at most one group, group headers collapse to an
 * empty zero-size view.
 */
package com.galmevo.linkagecustom.uis.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.CommView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleDeviceItemExport;
import com.galmevo.linkagecustom.uis.uiDatas.CuslnkConditionGroupData;
import com.galmevo.linkagecustom.uis.view.ViewHolder;
import com.galmevo.linkagecustom.uis.view.ViewType;

import java.util.ArrayList;
import java.util.List;

public class ActionEditAdapter extends BaseExpandableListAdapter {

    private static final int GROUPS_NUM_1 = 1;

    /**
     * Selected device serials from the peeked rule config, sent to each child under "key.arr". The
     * value is null until setCurrentRuleUid is called.
     */
    private ArrayList<Long> mSelectSn;
    private Context mContext;

    /**
     * Rule config loaded by setCurrentRuleUid. getChildView has a local variable of the same name,
     * so it reads this field through this to get line_count_max.
     */
    private LnkgCustomRuleDeviceItemExport deviceItemExport;
    /**
     * When true, getChildView leaves the "key.value" line limit out of each child bundle.
     */
    private boolean isDeviceChanged;

    //  子项摘要监听
    private CallBackInterface callBackInterface = null;
    //  父项item点击
    private OnGroupClickListener mGroupClickListener = null;
    //  子项item点击
    private OnChildClickListener mChildClickListener = null;


    private List<CuslnkConditionGroupData> mGroupData;
    /**
     * One child list per group, indexed by group position. getChildrenCount and getChild index it
     * directly, so it needs an entry for every group.
     */
    private List<List<LnkgCustomRuleConfigItemExport>> mDevChildeData;

    public ActionEditAdapter(@NonNull Context context, List<CuslnkConditionGroupData> groups
            , @NonNull List<List<LnkgCustomRuleConfigItemExport>> childs) {
        this.mContext = context;

        this.mGroupData = groups;

        this.mDevChildeData = childs;
    }


    @Override
    public int getGroupCount() {
        return ((mGroupData != null) ? mGroupData.size() : 0);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The outer list is not null-checked here, which is why the constructor marks it @NonNull.
        // A null inner list counts as zero children.
        List<LnkgCustomRuleConfigItemExport> childData = mDevChildeData.get(groupPosition);
        //  子项总数
        return (childData != null) ? childData.size() : 0;
    }

    @Override
    public CuslnkConditionGroupData getGroup(int groupPosition) {
        // An empty group list yields null, but a position past the end of a non-empty list still
        // throws.
        return ((mGroupData != null) && (mGroupData.size() > 0)) ?
                mGroupData.get(groupPosition) : null;
    }

    @Override
    public LnkgCustomRuleConfigItemExport getChild(int groupPosition, int childPosition) {
        List<LnkgCustomRuleConfigItemExport> childList = mDevChildeData.get(groupPosition);
        if (childList != null && childList.size() > 0) {
            return childList.get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded
            , View convertView, ViewGroup parent) {
        GroupHolderView viewHolder;
        //  转换视图变量
        if ((null == convertView) || (convertView.getTag() instanceof String)) {
            convertView = View.inflate(mContext, R.layout.cuslink_action_item_group, null);
            viewHolder = new GroupHolderView(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (GroupHolderView) convertView.getTag();
        }

        //  只有一组时不显示分组头
        if (GROUPS_NUM_1 >= getGroupCount()) {
            // With zero or one group, the inflated header is discarded and replaced by a
            // zero-size, gone view tagged "GroupEmpty". That tag makes the check above reinflate
            // the header when the view is reused.
            convertView = new View(mContext);
            convertView.setTag("GroupEmpty");
            convertView.setLayoutParams(new AbsListView.LayoutParams(0, 0));
            convertView.setVisibility(View.GONE);
        } else {
            final CuslnkConditionGroupData groupData = getGroup(groupPosition);
            if (groupData != null) {
                // 没有子数据或未展开时隐藏底部线
                if ((0 == getChildrenCount(groupPosition)) || !isExpanded) {
                    viewHolder.mViewLineBottom.setVisibility(View.GONE);
                } else {
                    viewHolder.mViewLineBottom.setVisibility(View.VISIBLE);
                }
                viewHolder.mImgRadio.setImageResource(groupData.is_select_group ?
                        R.drawable.radio_choose : R.drawable.radio_choose_no);
                viewHolder.mTxtName.setText(String.valueOf(groupData.group_name));
                viewHolder.mTxtName.setTextColor(mContext.getResources()
                        .getColor(groupData.is_select_group ? R.color.main_color
                                : R.color.black_40));

                viewHolder.mBar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener from setGroupItemClickListener must be set before a header
                        // can be tapped, since it is called without a null check.
                        mGroupClickListener.onItemClick(groupData, groupPosition);
                    }
                });
            }
        }
        return convertView;
    }


    public class GroupHolderView {
        public View mBar;
        public ImageView mImgRadio;
        public TextView mTxtName;
        public View mViewLineTop;
        public View mViewLineBottom;

        public GroupHolderView(View view) {
            mBar = view;
            mTxtName = (TextView) mBar.findViewById(R.id.txt_action_item_name);
            mImgRadio = (ImageView) mBar.findViewById(R.id.img_action_item_radio);
            mViewLineTop = mBar.findViewById(R.id.img_action_item_line_top);
            mViewLineBottom = mBar.findViewById(R.id.img_action_item_line_bottom);
        }
    }


    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild
            , View convertView, ViewGroup parent) {
        //  转换视图变量
        CommView viewHolder;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        LnkgCustomRuleConfigItemExport deviceItemExport = getChild(groupPosition, childPosition);

        int uiTypeID = getChildType(groupPosition, childPosition);
        // ui_type ids that checkLnkgeCustomUiID rejects fall back to VIEW_TYPE_NONE; accepted ids
        // are used directly as enum ordinals.
        ViewType viewType = ViewType.checkLnkgeCustomUiID(uiTypeID) ?
                ViewType.values()[uiTypeID] : ViewType.VIEW_TYPE_NONE;

        viewHolder = ViewHolder.getViewHolder(convertView, inflater, viewType);

        // When no holder exists for the type, an empty layout is used without a tag, and it is not
        // bound any further.
        if (convertView == null) {
            // 1：创建view
            convertView = (viewHolder != null) ? viewHolder.itemRoot :
                    View.inflate(mContext, R.layout.list_item_empty, null);
            //  2：创建holder
            if (viewHolder != null) {
                convertView.setTag(viewHolder);
            }
        }

        if (viewHolder != null) {
            //  底部分割：多组数据显示
            boolean isMultiGroup = getGroupCount() > GROUPS_NUM_1;
            viewHolder.setViewIndentSplit(isMultiGroup, childPosition);

            //  数据
            viewHolder.setViewValue(deviceItemExport, mContext, callBackInterface);

            //  附加数据：已选设备及行数上限
            Bundle sendData = new Bundle();
            sendData.putSerializable("key.arr", mSelectSn);
            // The line limit is sent only while the device is unchanged. It is 0 when there is no
            // rule config or it has no line_count_max.
            if (!isDeviceChanged()) {
                int lineCount = 0;
                if ((this.deviceItemExport != null) && (this.deviceItemExport.line_count_max != null)) {
                    lineCount = this.deviceItemExport.line_count_max.intValue();
                }
                sendData.putInt("key.value", lineCount);
            }
            viewHolder.setViewExtValue(sendData);
        }

        return convertView;
    }


    @Override
    public int getChildTypeCount() {
        // The type count is the ordinal of VIEW_TYPE_MAX, so every ui_type returned by
        // getChildType must be below it for view recycling to work.
        return ViewType.VIEW_TYPE_MAX.ordinal();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        super.getChildType(groupPosition, childPosition);
        LnkgCustomRuleConfigItemExport deviceItemExport = getChild(groupPosition, childPosition);
        // A null child maps to type 0. For a non-null child, config_name is read without a check.
        return (deviceItemExport != null) ? deviceItemExport.config_name.ui_type : 0;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }





    public boolean isDeviceChanged() {
        return isDeviceChanged;
    }

    /**
     * Takes effect on the next getChildView, which decides whether to include "key.value".
     */
    public void setDeviceChanged(boolean deviceChanged) {
        isDeviceChanged = deviceChanged;
    }

    //  子项改变接口
    public void setCallBackInterface(CallBackInterface callBackInterface) {
        this.callBackInterface = callBackInterface;
    }

    //  设置父项、子项点击
    public void setGroupItemClickListener(OnGroupClickListener listener) {
        this.mGroupClickListener = listener;
    }

    public void setChildItemClickListener(OnChildClickListener listener) {
        this.mChildClickListener = listener;
    }

    /**
     * 监听父项、子项点击
     */
    public interface OnGroupClickListener {
        void onItemClick(CuslnkConditionGroupData group, int position);
    }

    public interface OnChildClickListener {
        void onItemClick(LnkgCustomRuleConfigItemExport child, int groupPosition, int childPosition);
    }

    public void setCurrentRuleUid(Long mExportUid) {
        // If no config is found, an empty list is used, so "key.arr" is non-null after this call.
        deviceItemExport = LinkageManager.getInstance().peekCustomConfig(mExportUid);
        if (deviceItemExport != null) {
            mSelectSn = deviceItemExport.getSelectDevSn(true);
        } else {
            mSelectSn = new ArrayList<>();
        }
    }
}
