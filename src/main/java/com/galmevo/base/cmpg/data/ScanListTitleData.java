/*
 * Shows a section header of the scan list: a title, with null shown as an empty string, and an
 * optional text colour.
 */
package com.galmevo.base.cmpg.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class ScanListTitleData extends BaseHolderData {
    public String  mTitle;
    public int     mColor;

    public String getTitle() {
        return mTitle == null ? "" : mTitle;
    }

    @Override
    public int getLayoutId() {
        return R.layout.bsvw_item_sc_ap_config_list_title;
    }

    public static class ScanListTitleHolder extends BaseHolder<ScanListTitleData> {
        private TextView mTvTitle    = findViewById(R.id.tv_ap_config_list_title);

        public ScanListTitleHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onBindView(ScanListTitleData data, int position) {
            super.onBindView(data, position);
            mTvTitle.setText(data.getTitle());
            // A colour of 0 leaves the current text colour alone, so a recycled header keeps the
            // colour from its previous bind. Fully transparent black therefore cannot be
            // requested.
            if (data.mColor != 0) {
                mTvTitle.setTextColor(data.mColor);
            }
        }
    }
}
