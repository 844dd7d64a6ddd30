/*
 * Checkbox row built on the mapped-value base: the nested holder sets its CheckBox from isChecked
 * on every bind, using the layout given by getLayoutId.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;

/**
 * 简述：复选框 UI 类型的 item data 数据
 */
public class CmtyTpUiTypeCheckBoxData extends CmtyTpBaseUiTypeMapValueData {

    public CmtyTpUiTypeCheckBoxData(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_check_box;
    }

    private boolean isChecked() {
        // The first value is used as an index into the map values, not looked up by value: with
        // map {0,1} a value of 1 reads mapValues[1] = 1 and is checked, while an index out of
        // range reads 0 and is unchecked.
        return getMapValueByIdx(getValue()[0]) != 0;
    }

    public static class CmtyTpUiTypeCheckBoxHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeCheckBoxData> {

        /** checkBox */
        private CheckBox mCheckBox;

        public CmtyTpUiTypeCheckBoxHolder(View itemView) {
            super(itemView);

            //初始化控件
            mCheckBox = (CheckBox) findViewById(R.id.cmty_tp_item_ui_type_checkbox);
        }

        @Override
        public void onBindView(CmtyTpUiTypeCheckBoxData data, int position) {
            super.onBindView(data, position);

            mCheckBox.setChecked(data.isChecked());
        }
    }
}
