/*
 * Group header row for the device selector that adds an icon to the standard checkable group row.
 */
package com.galmevo.lnkg.ui.module.select;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.lnkg.R;
import com.galmevo.view.recyview.data.SimpleCheckStateGroupData;

public class CmtyModDevGroupData extends SimpleCheckStateGroupData {
    /**
     * Drawable resource for the header icon; 0 means none.
     */
    public int mIconRes;

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_select_group_data;
    }

    public static class CmtyModDevGroupHolder extends SimpleCheckStateGroupHolder {

        private ImageView mIvIc;

        public CmtyModDevGroupHolder(View itemView) {
            super(itemView);
            mIvIc = (ImageView) findViewById(R.id.cmty_tp_item_ic);
        }

        @Override
        public void onBindView(SimpleCheckStateGroupData data, int position) {
            super.onBindView(data, position);

            CmtyModDevGroupData devGroupData = (CmtyModDevGroupData) data;
            // With mIconRes 0 the image view is left as it is rather than being cleared.
            if (devGroupData.mIconRes != 0) {
                mIvIc.setImageResource(devGroupData.mIconRes);
            }
        }
    }
}
