/*
 * Child row with a checkbox. Each valid tap flips the boolean state, reports checkValue or
 * unCheckValue to the listener, then refreshes the row. The holder copies the boolean onto the
 * CheckBox and sends the CheckBox's clicks to the item click listener.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.wukit.tools.system.PhoneInfo;

/**
 * 选择按钮子项数据类
 *
 */
public class CmtyUiTypeCheckData extends CmtyUiTypeBaseChildData {
    public int checkValue;
    public int unCheckValue;
    /**
     * Boolean shown by the CheckBox. It hides the inherited int check-icon state, which
     * invokeSetValue still sets to CHECK_OK.
     */
    public boolean checked;

    CmtyUiTypeCheckData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_ui_type_child_check;
    }

    @Override
    protected boolean checkDataValid() {
        return mFragment != null;
    }

    @Override
    public void onClickItem(View view) {
        // The state is flipped before reporting. For example, false becomes true and checkValue is
        // sent.
        checked = !checked;
        invokeSetValue(checked ? checkValue : unCheckValue);
        notifyDataChanged();
    }

    public static class CmtyUiTypeCheckHolder extends BaseUiTypeChildHolder<CmtyUiTypeCheckData> {
        private CheckBox mChbBox;

        public CmtyUiTypeCheckHolder(View itemView) {
            super(itemView);
            this.mChbBox = (CheckBox) findViewById(R.id.chb_recv_item_check);
        }

        @Override
        public void onBindView(CmtyUiTypeCheckData data, int position) {
            super.onBindView(data, position);
            mChbBox.setChecked(data.checked);
            // CheckBox taps go through the same item click path, so the mutex and validity checks
            // apply to them too.
            if (PhoneInfo.AndroidSDK <= 14 || !mChbBox.hasOnClickListeners()) {
                // API 14 及以下的系统以及未绑定点击事件的情况需要手动绑定点击事件
                mChbBox.setOnClickListener(getItemClickListener());
            }
        }
    }

}
