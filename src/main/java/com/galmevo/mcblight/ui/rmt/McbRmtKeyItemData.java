/*
 * Holds the state of one remote key cell (icon, enabled, selected, action), and its nested holder
 * binds that state to the image view in the mlgt_light_list_rmt_item layout.
 */
package com.galmevo.mcblight.ui.rmt;

import android.view.View;
import android.widget.ImageView;

import com.galmevo.mcblight.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class McbRmtKeyItemData extends BaseHolderData {

    public boolean mEnable;
    public boolean mSelected;
    public int mIcRes; // 图标
    public int mAction;

    /**
     * Sets both flags to the same value, so an enabled key shows as selected.
     */
    public void setEnableAnSelected(boolean enable){
        mEnable = enable;
        mSelected = enable;
    }

    @Override
    public int getLayoutId() {
        return R.layout.mlgt_light_list_rmt_item;
    }

    public static class McbRmtKeyItemHolder extends BaseHolder<McbRmtKeyItemData>{

        private ImageView mIcImg;

        public McbRmtKeyItemHolder(View itemView) {
            super(itemView);
            mIcImg = (ImageView) findViewById(R.id.mlgt_rmt_item);
        }

        @Override
        public void onBindView(McbRmtKeyItemData itemData, int position) {
            super.onBindView(itemData, position);
            // A zero resource id leaves the image view's current image unchanged.
            if(itemData.mIcRes != 0){
                mIcImg.setImageResource(itemData.mIcRes);
            }
            // The enabled flag goes to both the icon and the whole row, while the selected flag
            // goes only to the icon.
            mIcImg.setEnabled(itemData.mEnable);
            mIcImg.setSelected(itemData.mSelected);
            itemView.setEnabled(itemData.mEnable);
        }
    }
}
