/*
 * Holds one row of a configuration-choice list, an icon resource and a label, bound to the
 * item_config_select_rfgw_list layout. The nested holder finds its icon button and text view once,
 * when it is created, and fills them from the row data on each bind.
 */
package com.galmevo.rf;

import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.view.BaseButton;
import com.galmevo.airplug.R;
import com.galmevo.common.recycler.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class RFGwConfigSelectHolderData extends BaseHolderData {
    @DrawableRes
    public int mIconResId;
    public String mName;

    public RFGwConfigSelectHolderData() {
        super(R.layout.item_config_select_rfgw_list);
    }

    public static class RFGwConfigSelectHolderDataHolder extends BaseHolder<RFGwConfigSelectHolderData> {
        private BaseButton mIbIcon;
        private TextView mTvName;

        public RFGwConfigSelectHolderDataHolder(View itemView) {
            super(itemView);
            mIbIcon = (BaseButton) findViewById(R.id.image_config_icon);
            mTvName = (TextView) findViewById(R.id.text_config_type);
        }

        @Override
        public void onBindView(RFGwConfigSelectHolderData data, int position) {
            super.onBindView(data, position);
            mIbIcon.setStyle(2);
            // The icon is display only: clicks are turned off and its image is tinted white.
            mIbIcon.setClickable(false);
            mIbIcon.setShape(3);
            mIbIcon.setImageRid(data.mIconResId);
            mIbIcon.setImgFiltColor(Color.WHITE);
            mTvName.setText(data.mName);
        }
    }
}
