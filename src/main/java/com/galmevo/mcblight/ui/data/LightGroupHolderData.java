/*
 * List row data for a group entry: the nested holder binds an icon resource, a title and a
 * selected flag into the row's image and text views.
 */
package com.galmevo.mcblight.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.mcblight.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class LightGroupHolderData extends BaseHolderData {
    @Override
    public int getLayoutId() {
        return R.layout.mlgt_list_group_look_item;
    }

    public int mIcRes;
    public String mTitle;
    public boolean mSelected;

    public static class LightGroupHolder extends BaseHolder<LightGroupHolderData> {
        private ImageView mIvIc;
        private TextView mTvTitle;

        public LightGroupHolder(View itemView) {
            super(itemView);
            mIvIc = (ImageView) findViewById(R.id.mlgt_iv_ic);
            mTvTitle = (TextView) findViewById(R.id.mlgt_tv_title);
        }

        @Override
        public void onBindView(LightGroupHolderData data, int position) {
            super.onBindView(data, position);

            // An icon id of 0 or a null title leaves that view as it is, so the row keeps whatever
            // it already shows.
            if (data.mIcRes != 0) {
                mIvIc.setImageResource(data.mIcRes);
            }
            // Selection is applied on every bind, unlike icon and title, so the image's selected
            // state always follows the current item.
            mIvIc.setSelected(data.mSelected);
            if (data.mTitle != null) {
                mTvTitle.setText(data.mTitle);
            }
        }
    }
}
