/*
 * Holds a temperature choice for one linkage row, kept as parallel lists of labels and values plus
 * a current value and a unit. The first time checkDataValid passes, it builds the labels to show.
 * When the given unit differs from the app's temperature unit, each raw value is converted to a
 * number on the other scale. Clicking the row opens a wheel dialog. Confirming stores the chosen
 * value, rebuilds desc with the unit, sends the value through invokeSetValue and asks for a
 * redraw. updateViewData and the dialog read tempRangeDesc, which stays null until checkDataValid
 * has run.
 */
package com.galmevo.lnkg.ui.data;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动界面温度数据
 */

public class CmtyUiTypeTempData extends CmtyUiTypeTextData {

    /** 温度范围描述 */
    public List<String> rangeDesc;
    /** 温度范围键值 */
    public List<Integer> rangeValue;
    /** 温度单位 */
    public String unit;
    /** 温度类型，0-摄氏度，1-华氏度 */
    public int tempType = 0;
    /** 当前温度 */
    public int currentValue;

    /** 需要显示的温度范围描述，需要转换一下 */
    private List<String> tempRangeDesc = null;

    CmtyUiTypeTempData(@NonNull BaseFragment fragment) {
        super(fragment);
    }

    private boolean isFahTemp() {
        return tempType == 1;
    }

    private void showTempDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // If currentValue is not one of the values, the wheel starts in the middle: 15 entries
        // give index 7.
        int curIndex = rangeValue.indexOf(currentValue);
        if (curIndex < 0) {
            curIndex = rangeValue.size() / 2;
        }
        item.setDataSource(tempRangeDesc).label(unit).currentIndex(curIndex);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectIndex = dialogFragment.getSelectedIndex(2);
                // Both lists are bounds-checked because tempRangeDesc may be a converted list
                // rather than rangeDesc itself.
                if (selectIndex >= 0 && selectIndex < tempRangeDesc.size() && selectIndex < rangeValue.size()) {
                    currentValue = rangeValue.get(selectIndex);
                    desc = tempRangeDesc.get(selectIndex);
                    if (unit != null) {
                        desc += unit;
                    }

                    // 完成设置
                    invokeSetValue(currentValue, 1);

                    // 数据改变通知UI
                    notifyDataChanged();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mFragment);
    }

    private void transferTempRangeDesc() {
        // With no unit, or with the app's own unit, the given labels are shown as they are and
        // nothing is converted.
        if (SysUtils.Text.isEmpty(unit) || unit.equals(UiUtils.TempHum.getTempUnit())) {
            tempRangeDesc = rangeDesc;
            return;
        }

        // Converted labels come from rangeValue, not rangeDesc, so they are plain numbers in the
        // same order as the values.
        tempRangeDesc = new ArrayList<>(rangeValue.size());
        for (Integer value : rangeValue) {
            int dstTemp;
            // With tempType 1 each value goes through getFah4Cent; otherwise it goes through
            // getCent4Fah.
            if (isFahTemp()) {
                dstTemp = UiUtils.TempHum.getFah4Cent(value);
            } else {
                dstTemp = UiUtils.TempHum.getCent4Fah(value);
            }
            tempRangeDesc.add(String.valueOf(dstTemp));
        }
        // The unit is replaced so that the suffix added to desc matches the converted numbers.
        unit = UiUtils.TempHum.getTempUnit();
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
        if (rangeDesc.size() != rangeValue.size()) {
            return false;
        }
        if (mFragment == null) {
            return false;
        }
        // The conversion runs only on the first valid check, because tempRangeDesc is never reset
        // here; changing the ranges later keeps the earlier labels.
        if (tempRangeDesc == null) {
            transferTempRangeDesc();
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
        // desc is set only when currentValue is found in rangeValue; otherwise it keeps its
        // previous text.
        if (curIndex >= 0 && curIndex <= rangeDesc.size()) {
            desc = tempRangeDesc.get(curIndex);
            if (unit != null) {
                desc += unit;
            }
        }
    }
}
