/*
 * Data and view holder for a letter group header row: the data gives the layout id and holds two
 * strings, and the holder binds only mDesc into its single text view.
 */
package com.galmevo.mcbbldirt.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbbldirt.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class BrandLetterGroupHolderData extends BaseHolderData {
    // 右字母描述
    public String mLetterDesc;
    // 描述
    public String mDesc;
    @Override
    public int getLayoutId() {
        return R.layout.bld_brand_item_letter_group;
    }

    public static class BrandLetterGroupHolder extends BaseHolder<BrandLetterGroupHolderData> {
        private TextView mTvDesc;

        public BrandLetterGroupHolder(View itemView) {
            super(itemView);
            mTvDesc = findViewById(R.id.text);
        }

        @Override
        public void onBindView(BrandLetterGroupHolderData data, int pos) {
            super.onBindView(data, pos);
            // The view is never hidden, so a null or empty mDesc leaves an empty but visible text.
            mTvDesc.setText(data.mDesc);
        }
    }
}
