/*
 * Pairs a list item's data with its view holder: the data names the layout to inflate and carries
 * one description, and the nested holder looks up its text view once when built, then on each bind
 * either shows that text or hides the view.
 */
package com.galmevo.mcbbldirt.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbbldirt.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class BrandDetailHolderData extends BaseHolderData {
    public String mDescLeft;

    @Override
    public int getLayoutId() {
        return R.layout.bld_brand_item_detail;
    }

    public static class BrandDetailHolder extends BaseHolder<BrandDetailHolderData> {
        private TextView mTvDescLeft;

        public BrandDetailHolder(View itemView) {
            super(itemView);
            mTvDescLeft = findViewById(R.id.text_left);
        }

        @Override
        public void onBindView(BrandDetailHolderData data, int pos) {
            super.onBindView(data, pos);
            // TextUtils.isEmpty treats null and "" alike, so a missing description sets the view
            // to GONE and frees its space instead of leaving a blank line.
            if (!TextUtils.isEmpty(data.mDescLeft)) {
                mTvDescLeft.setVisibility(View.VISIBLE);
                mTvDescLeft.setText(data.mDescLeft);
            } else {
                mTvDescLeft.setVisibility(View.GONE);
            }
        }
    }
}
