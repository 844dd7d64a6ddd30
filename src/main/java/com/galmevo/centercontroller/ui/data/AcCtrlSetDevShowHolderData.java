/*
 * Row data and view holder for the list where each AC controller sub-device is marked as shown or
 * hidden. An item holds the device name, sn, icon resource and a chosen flag. The holder binds
 * them into the acctrl_set_dev_show_item layout and swaps the checkbox drawable according to the
 * flag.
 */
package com.galmevo.centercontroller.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.centercontroller.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 描述：云空调控制器子设备设置是否隐藏子设备的列表数据
 */

public class AcCtrlSetDevShowHolderData extends BaseHolderData {

    public String title;   //设备名称
    /**
     * The holder never binds sn; it stays on the item to identify the device.
     */
    public long sn;        //设备sn
    public int iconId;     //图标
    public boolean chose; //是否选中

    @Override
    public int getLayoutId() {
        return R.layout.acctrl_set_dev_show_item;
    }

    /**
     * 描述：云空设置是否显示子设备
     */
    public static class AcCtrlSetDevShowHolder extends BaseHolder<AcCtrlSetDevShowHolderData> {

        private TextView mTxtTitle;  //子设备的名称
        private ImageView mImgVChose; //是否选中
        private ImageView mImgVDev;  //子设备的图标

        public AcCtrlSetDevShowHolder(View view) {
            super(view);
            mTxtTitle = findViewById(R.id.acctrl_txv_dev_name);
            mImgVChose = findViewById(R.id.acctrl_imgv_item_chose);
            mImgVDev = findViewById(R.id.acctrl_imv_dev_icon);
        }

        @Override
        public void onBindView(AcCtrlSetDevShowHolderData itemData, int pos) {
            super.onBindView(itemData, pos);

            mTxtTitle.setText(itemData.title);
            mImgVChose.setImageResource(itemData.chose ?
                    R.drawable.bsvw_check_selected : R.drawable.bsvw_check_unselected);
            // iconId goes straight to setImageResource, so it must hold a drawable resource id.
            mImgVDev.setImageResource(itemData.iconId);
        }
    }
}
