/*
 * Describes a group header row for a checkable, expandable list of gateway items. The data object
 * holds a title and a three-state check value, and its nested holder draws both. Tapping the check
 * icon changes the state, shows it, and passes the data to mCheckListener; the expand arrow
 * follows the group's expanded state.
 */
package com.galmevo.rf.dianwei.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseGroupHolder;
import com.galmevo.common.recycler.BaseGroupHolderData;
import com.galmevo.view.recyview.impl.IItemClickListener;

public class GateWayGroupHolderData extends BaseGroupHolderData {
    /**
     * These three values make up the tri-state held in mChecked; the partial state is only ever
     * set from outside this class.
     */
    public static final int SF_CHECK_STAT = 0;
    public static final int SF_UNCHECKED_STAT = 1;
    public static final int SF_PART_CHECK_STAT = 2;
    /**
     * Image levels given to setImageLevel, one for each check state, so the drawable can pick a
     * different look for each.
     */
    private static final int SF_LEVEL_LOW = 10;
    private static final int SF_LEVEL_MID = 20;
    private static final int SF_LEVEL_HIG = 30;
    public String mTitle;
    public int mChecked;
    public GateWayGroupHolderData() {
        super(R.layout.layout_list_rmt_set_group_item);
    }
    public IItemClickListener<GateWayGroupHolderData> mCheckListener;

    /**
     * A partly checked group counts as not all checked.
     */
    public boolean isAllChecked() {
        return mChecked == SF_CHECK_STAT;
    }
    public static class GateWayGroupHolder extends BaseGroupHolder {
        private TextView mTvTitle;
        private ImageView mIvExpand;
        private ImageView mIvCheck;
        public GateWayGroupHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) findViewById(R.id.tv_title);
            mIvExpand = (ImageView) findViewById(R.id.iv_expand);
            mIvCheck = (ImageView) findViewById(R.id.iv_check);
            mIvCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the checked state goes to unchecked; both unchecked and partial go to
                    // checked. For example, partial (2) becomes checked (0).
                    GateWayGroupHolderData data = (GateWayGroupHolderData) getBindData();
                    if (data != null) {
                        data.mChecked =  data.mChecked == SF_CHECK_STAT
                                ? SF_UNCHECKED_STAT  : SF_CHECK_STAT;
                        setCheckStat(data.mChecked);
                        if (data.mCheckListener != null) {
                            data.mCheckListener.onItemClick(v, data);
                        }
                    }
                }
            });
        }
        /**
         * Values other than the three states leave the icon's current level unchanged.
         */
        private void setCheckStat(int stat) {
            switch (stat) {
                case SF_PART_CHECK_STAT:
                    //部分状态
                    mIvCheck.setImageLevel(SF_LEVEL_MID);
                    break;
                case SF_CHECK_STAT:
                    //全选
                    mIvCheck.setImageLevel(SF_LEVEL_HIG);
                    break;
                case SF_UNCHECKED_STAT:
                    //非全选
                    mIvCheck.setImageLevel(SF_LEVEL_LOW);
                    break;
            }
        }
        @Override
        public void onBindView(BaseGroupHolderData data, int groupPosition) {
            super.onBindView(data, groupPosition);
            GateWayGroupHolderData groupHolderData = (GateWayGroupHolderData) data;
            // The expand arrow is reset from the data on every bind, because recycled holders keep
            // the state from their previous row.
            mIvExpand.setSelected(data.isExpanded());
            // A null title leaves the text from whatever row this holder showed before.
            if (groupHolderData.mTitle != null) {
                mTvTitle.setText(groupHolderData.mTitle);
            }
            setCheckStat(groupHolderData.mChecked);
        }

        @Override
        public void onGroupCollapsed(BaseGroupHolderData data) {
            mIvExpand.setSelected(false);
        }

        @Override
        public void onGroupExpanded(BaseGroupHolderData data) {
            mIvExpand.setSelected(true);
        }
    }
}
