/*
 * Describes a group header of the device info list, which carries only a title and an inverted
 * visibility flag. The constructor calls setSupportExpand(false), so groups start out
 * non-expandable. The holder hides the expand arrow when it is created, yet still rotates it from
 * the group expand and collapse callbacks.
 */
package com.galmevo.view.recyview.data.deviceinfo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;

/**
 * 设备信息功能项分组成员
 */
public class DetailInfoGroupData extends BaseGroupHolderData {
    public String            mTitle;
    public boolean           mInvisible;

    public DetailInfoGroupData() {
        setSupportExpand(false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_list_dev_info_group;
    }

    /**
     * Stores the opposite of visible and returns this for chaining.
     */
    public DetailInfoGroupData setVisible(boolean visible) {
        this.mInvisible = !visible;
        return this;
    }

    public static class DetailInfoGroupHolder extends BaseGroupHolder<DetailInfoGroupData> {
        private TextView    mTvTitle;
        private ImageView   mIvArrow;

        public DetailInfoGroupHolder(View itemView) {
            super(itemView);
            mTvTitle = findViewById(R.id.bsvw_tv_title);
            mIvArrow = findViewById(R.id.bsvw_iv_expand_ic);
            // The arrow is hidden once here, and nothing in this holder shows it again.
            mIvArrow.setVisibility(View.GONE);
        }

        @Override
        public void onBindView(DetailInfoGroupData data, int position) {
            super.onBindView(data, position);

            if (data.mTitle != null) {
                mTvTitle.setText(data.mTitle);
            }
        }

        @Override
        public void onGroupCollapsed(DetailInfoGroupData data) {
            // Rotation 0 when collapsed and 90 degrees when expanded, so the arrow turns to point
            // down.
            mIvArrow.setRotation(0);
        }

        @Override
        public void onGroupExpanded(DetailInfoGroupData data) {
            mIvArrow.setRotation(90);
        }
    }
}
