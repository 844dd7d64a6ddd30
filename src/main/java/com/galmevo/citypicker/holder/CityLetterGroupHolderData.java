/*
 * Row data and view holder for a letter group header in the city list; on each bind the holder
 * copies mDesc into a single TextView.
 */
package com.galmevo.citypicker.holder;

import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 城市选择窗口-拼音分组头
 *
 */
public class CityLetterGroupHolderData extends BaseHolderData {
    /**
     * Header text shown by the holder.
     */
    public String mDesc;

    public String mLetterDesc;

    @Override
    public int getLayoutId() {
        return R.layout.list_item_city_letter_group;
    }

    public static class CityLetterGroupHolder extends BaseHolder<CityLetterGroupHolderData> {
        private TextView mTvDesc;

        public CityLetterGroupHolder(View itemView) {
            super(itemView);

            // Looked up once per holder and reused on every bind.
            mTvDesc = (TextView) findViewById(R.id.text);
        }

        @Override
        public void onBindView(CityLetterGroupHolderData holderData, int index) {
            super.onBindView(holderData, index);

            // Unlike the detail row, the view is never hidden; a null description shows as empty
            // text.
            mTvDesc.setText(holderData.mDesc);
        }
    }

}
