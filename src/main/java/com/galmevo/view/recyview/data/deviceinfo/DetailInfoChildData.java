/*
 * Describes one child row of the device detail list, a title plus a description, and binds them
 * into two text views. setVisible stores the inverted flag in mInvisible and returns this, so it
 * can be chained after construction.
 */
package com.galmevo.view.recyview.data.deviceinfo;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 设备详情子项布局数据
 */
public class DetailInfoChildData extends BaseHolderData {
    public String mTitle;
    public String mDesc;
    public boolean  mInvisible;

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_list_dev_info_child;
    }

    /**
     * For example, new DetailInfoChildData().setVisible(false) leaves mInvisible true.
     */
    public DetailInfoChildData setVisible(boolean visible) {
        this.mInvisible = !visible;
        return this;
    }

    public static class DetailInfoChildHolder extends BaseHolder<DetailInfoChildData> {
        private TextView mTvTitle;
        private TextView mTvDesc;

        public DetailInfoChildHolder(View itemView) {
            super(itemView);
            mTvTitle = findViewById(R.id.bsvw_tv_dev_info_child_title);
            mTvDesc = findViewById(R.id.bsvw_tv_dev_info_child_desc);
        }

        @Override
        public void onBindView(DetailInfoChildData data, int position) {
            super.onBindView(data, position);
            // A null title or description leaves that text view's current text unchanged.
            if (data.mTitle != null) {
                mTvTitle.setText(data.mTitle);
            }
            if (data.mDesc != null) {
                mTvDesc.setText(data.mDesc);
            }
        }
    }
}
