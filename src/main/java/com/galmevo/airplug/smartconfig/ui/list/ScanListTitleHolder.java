/*
 * Binds the single title row, setting its text and, when a colour is given, its text colour.
 */
package com.galmevo.airplug.smartconfig.ui.list;

import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ScanListTitleHolder extends BaseHolder<ScanListTitleHolder.ScanListTitleHolderData> {
    private TextView mTvTitle;

    public ScanListTitleHolder(View itemView) {
        super(itemView);
        mTvTitle = (TextView) findViewById(R.id.tv_ap_config_list_title);
    }

    @Override
    public void onBindView(ScanListTitleHolderData holderData, int position) {
        super.onBindView(holderData, position);
        mTvTitle.setText(holderData.getTitle());
        // 0 means no colour was set, so the layout's colour stays. Since 0 is fully transparent, a
        // transparent title cannot be requested this way.
        if (holderData.mColor != 0) {
            mTvTitle.setTextColor(holderData.mColor);
        }
    }

    public static class ScanListTitleHolderData extends BaseHolderData {
        public String mTitle;
        public int mColor;

        @Override
        public int getLayoutId() {
            return R.layout.sc_ap_config_list_title_item;
        }

        public String getTitle() {
            // A null title shows as empty text instead of reaching setText as null.
            return mTitle == null ? "" : mTitle;
        }
    }
}
