/*
 * Row data and view holder for choosing a sub-device type when adding one to the AC controller.
 * Each item carries a brand code and a subtype code, plus the title, description and selection
 * flag shown in the acctrl_select_type_item layout. The holder binds the two texts and shows a
 * tinted check mark only on the selected row.
 */
package com.galmevo.centercontroller.ui.data;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.centercontroller.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 描述：云空调控制器的添加子设备的类型选择页面的数据
 */

public class AcCtrlSelectTypeHolderData extends BaseHolderData {

    public byte brandCode;   //设备品牌
    public byte modeCode;    //设备子类型
    /*-------------------view-----------------------*/
    public String title;  //标题
    public String desc;   //描述
    public boolean isSelect;  //是否选中

    @Override
    public int getLayoutId() {
        return R.layout.acctrl_select_type_item;
    }

    /**
     * 描述：选择类型
     */
    public static class AcCtrlSelectTypeHolder extends BaseHolder<AcCtrlSelectTypeHolderData> {

        private TextView mTxtTitle;
        private TextView mTxtDecs;
        private ImageView mImgvSelect;

        public AcCtrlSelectTypeHolder(View view) {
            super(view);
            mTxtTitle = findViewById(R.id.acctrl_txv_title);
            mTxtDecs = findViewById(R.id.acctrl_txv_desc);
            mImgvSelect = findViewById(R.id.acctrl_imgv_item_hook);
        }

        @Override
        public void onBindView(AcCtrlSelectTypeHolderData itemData, int position) {
            super.onBindView(itemData, position);

            mTxtTitle.setText(itemData.title);
            mTxtDecs.setText(itemData.desc);

            // INVISIBLE rather than GONE keeps the check mark's space, so selected and unselected
            // rows have the same layout.
            if (itemData.isSelect) {
                mImgvSelect.setVisibility(View.VISIBLE);
                // SRC_IN keeps the icon's shape but paints it in mMainColor from BaseHolder.
                mImgvSelect.setColorFilter(mMainColor, PorterDuff.Mode.SRC_IN);
            } else {
                mImgvSelect.setVisibility(View.INVISIBLE);
            }
        }
    }
}
