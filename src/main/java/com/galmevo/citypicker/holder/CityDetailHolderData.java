/*
 * Row data and view holder for a list item with two optional text fields. The holder shows each
 * TextView only when its text is non-empty and hides it otherwise.
 */
package com.galmevo.citypicker.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 城市选择窗口-当前城市
 *
 */
public class CityDetailHolderData extends BaseHolderData {
    /**
     * Text for the left view; empty or null hides it.
     */
    public String mDescLeft;
    /**
     * Text for the center view; empty or null hides it.
     */
    public String mDescCenter;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_city_detail;
    }

    /**
     * Finds its two TextViews once in the constructor and fills them on each bind.
     */
    public static class CityDetailHolder extends BaseHolder<CityDetailHolderData> {
        private TextView mTvDescLeft;
        private TextView mTvDescCenter;

        public CityDetailHolder(View itemView) {
            super(itemView);

            mTvDescLeft = (TextView) findViewById(R.id.text_left);
            mTvDescCenter = (TextView) findViewById(R.id.text_center);
        }

        @Override
        public void onBindView(CityDetailHolderData holderData, int index) {
            super.onBindView(holderData, index);

            if (!TextUtils.isEmpty(holderData.mDescLeft)) {
                // Visibility is set in both branches so a holder hidden by an earlier bind is
                // shown again.
                mTvDescLeft.setVisibility(View.VISIBLE);
                mTvDescLeft.setText(holderData.mDescLeft);
            } else {
                // GONE also frees the layout space the view would take.
                mTvDescLeft.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(holderData.mDescCenter)) {
                mTvDescCenter.setVisibility(View.VISIBLE);
                mTvDescCenter.setText(holderData.mDescCenter);
            } else {
                mTvDescCenter.setVisibility(View.GONE);
            }
        }
    }

}
