/*
 * Picks the list item layout for this air conditioner's control page: the shared layout with the
 * temperature wheel by default, or a layout without a wheel once mUseTemperWheel is set to false.
 */
package com.galmevo.ymtaircon.ui.data;

import android.view.View;

import com.galmevo.commonaircon.ui.holder.CmacCtrlHolderData;
import com.galmevo.ymtaircon.R;

/**
 * 永美特空调控制页面数据
 */
public class YmtCtrlHolderData extends CmacCtrlHolderData {

    public boolean mUseTemperWheel = true;

    @Override
    public int getLayoutId() {
        return mUseTemperWheel ? R.layout.cmac_list_ctrl_item :
                R.layout.ymt_list_ctrl_item_nowheel;
    }

    public static class YmtCtrlHolder extends CmacCtrlHolderData.CmacCtrlHolder {

        public YmtCtrlHolder(View itemView) {
            super(itemView);
        }

    }
}
