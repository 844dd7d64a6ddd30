/*
 * Generic wheel-picker row built on parallel label and value lists, with a unit and a current
 * value. It counts as valid only with a title, two non-empty lists of equal size and a fragment.
 * Clicking opens a wheel at the current value or in the middle. Confirming stores the value,
 * rebuilds desc through updateViewData, sends the value through invokeSetValue and asks for a
 * redraw. Labels are shown exactly as given.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.List;

public class CmtyUiTypeWheelData extends CmtyUiTypeTextData {

    public String unit;  //单位
    public List<String> rangeDesc;  //选择的描述
    public List<Integer> rangeValue;   //选择对应的值
    public int currentValue;  //当前值

    CmtyUiTypeWheelData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    private void showTempDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // An unknown currentValue starts the wheel in the middle: 6 entries give index 3.
        int curIndex = rangeValue.indexOf(currentValue);
        if(curIndex < 0){
            curIndex = rangeValue.size() / 2;
        }
        item.setDataSource(rangeDesc).label(unit).currentIndex(curIndex);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectIndex = dialogFragment.getSelectedIndex(2);
                // Checking against rangeDesc is enough because checkDataValid requires both lists
                // to be the same size.
                if(selectIndex >= 0 && selectIndex < rangeDesc.size()){
                    currentValue = rangeValue.get(selectIndex);
                    // desc is rebuilt before the value is sent, so the redraw that follows shows
                    // the new label.
                    updateViewData();

                    // 完成设置
                    invokeSetValue(currentValue);

                    // 数据改变通知UI
                    notifyDataChanged();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mFragment);
    }


    @Override
    protected boolean checkDataValid() {
        if (SysUtils.Text.isEmpty(title)) {
            return false;
        }
        if (SysUtils.Arrays.isEmpty(rangeDesc)) {
            return false;
        }
        if (SysUtils.Arrays.isEmpty(rangeValue)) {
            return false;
        }
        if(rangeDesc.size() != rangeValue.size()){
            return false;
        }
        if(mFragment == null){
            return false;
        }

        return true;
    }

    @Override
    public void onClickItem(View v) {
        showTempDialog();
    }


    @Override
    protected void updateViewData() {
        super.updateViewData();
        int curIndex = rangeValue.indexOf(currentValue);
        // An unknown value leaves desc as it was.
        if(curIndex >= 0 && curIndex< rangeDesc.size()){
            desc = rangeDesc.get(curIndex);
            if(unit != null){
                desc += unit;
            }
        }
    }
}
