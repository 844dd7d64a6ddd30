/*
 * Supplies the heat valve specific rows of a timer editing page, together with the wheel dialogs
 * that change them. provideItemData stores the timer it is given in mAirConTimer and builds rows
 * according to the timer's type. The class itself listens to those rows, and onItemClick tells
 * them apart by their titles. Each dialog writes the chosen value straight into mAirConTimer and
 * refreshes the page, so edits only change that timer object; nothing here sends it anywhere.
 */
package com.galmevo.heatvalve.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbHeatValveTimerExtInterface extends BaseTimerExtraImpl
        implements View.OnClickListener, IItemClickListener<BaseHolderData> {
    /**
     * Set by provideItemData; the dialogs and listeners below expect that method to have been
     * called first with a heat valve timer.
     */
    private ClibHeatValveTimer mAirConTimer = null;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timerDev) {
        List<BaseHolderData> dataList = new ArrayList<>();
        // Any other timer class gets no extra rows and leaves mAirConTimer as it was.
        if (!(timerDev instanceof ClibHeatValveTimer)) {
            return dataList;
        }

        mAirConTimer = (ClibHeatValveTimer) timerDev;
        // Type 1 gets an on/off switch and a temperature row, type 3 gets a start and an end
        // temperature row, and type 6 gets one row showing the kept range. Any other type gets
        // nothing.
        switch (mAirConTimer.getType()) {
            case 1:
                SimpleCheckData checkData = new SimpleCheckData();
                checkData.title = ThemeManager.getString(R.string.cmtm_edit_switch);
                // The switch is on whenever the timer is not an off action; its clicks go to
                // onClick below.
                checkData.checked = !mAirConTimer.isTimerOFF();
                checkData.checkListener = this;
                dataList.add(checkData);

                SimpleNextData tempNextItem = new SimpleNextData();
                tempNextItem.title = ThemeManager.getString(R.string.htvl_timer_temp);
                tempNextItem.rightDesc = UiUtils.TempHum.getCentTempDesc(mAirConTimer.getTemp(), 1);
                tempNextItem.mItemClickListener = this;
                dataList.add(tempNextItem);
                break;

            case 3:
                SimpleNextData startData = new SimpleNextData();
                startData.title = ThemeManager.getString(R.string.htvl_start_temp);
                startData.rightDesc = UiUtils.TempHum.getCentTempDesc(mAirConTimer.getStartTemp(), 1);
                startData.mItemClickListener = this;
                dataList.add(startData);

                SimpleNextData endData = new SimpleNextData();
                endData.title = ThemeManager.getString(R.string.htvl_end_temp);
                endData.rightDesc = UiUtils.TempHum.getCentTempDesc(mAirConTimer.getEndTemp(), 1);
                endData.mItemClickListener = this;
                dataList.add(endData);
                break;

            case 6:
                SimpleNextData tempLimitData = new SimpleNextData();
                tempLimitData.title = ThemeManager.getString(R.string.htvl_temp_keep_in);
                StringBuilder builder = new StringBuilder();
                // The range shows one value when both ends are equal, so 20.0 and 20.0 appear
                // once, while 18.0 and 22.0 appear as both joined by a dash.
                float max = mAirConTimer.getMaxTemp();
                float min = mAirConTimer.getMinTemp();
                builder.append(UiUtils.TempHum.getCentTempDesc(min, 1));
                if (min != max) {
                    builder.append("-");
                    builder.append(UiUtils.TempHum.getCentTempDesc(max, 1));
                }
                tempLimitData.rightDesc = builder.toString();
                tempLimitData.mItemClickListener = this;
                dataList.add(tempLimitData);
                break;

            default:
                break;
        }

        return dataList;
    }

    @Deprecated
    private void showPeriodTempDialog(String title) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);

        WheelDialogFragment.Item popItem;
        // 最小值
        popItem = WheelDialogFragment.buildItem(1);
        popItem.currentValue(String.valueOf(mAirConTimer.getMinTemp())).label(UiUtils.TempHum.getTempUnit());
        popItem.setDataSource(createDataSourceItems(4.5f, 30.5f, 0.5f));
        dialogFragment.addItems(popItem);

        // 最大值
        popItem = WheelDialogFragment.buildItem(3);
        popItem.currentValue(String.valueOf(mAirConTimer.getMaxTemp())).label(UiUtils.TempHum.getTempUnit());
        popItem.setDataSource(createDataSourceItems(4.5f, 30.5f, 0.5f));
        dialogFragment.addItems(popItem);

        // 设置滚轮改变值的监听器，实现min <= max
        dialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrollFinish(int wheelViewId, String selectedValue, int index) {
                // When one wheel stops past the other, the other wheel is moved to the same value.
                // For example, scrolling min to 24.0 while max is at 22.0 moves max to 24.0, so
                // the pair never crosses.
                if (wheelViewId == 1) {
                    float minTemp = SysUtils.Format.formatFloat(selectedValue);
                    float maxTemp = SysUtils.Format.formatFloat(dialogFragment.getSelectedValue(3));
                    if (minTemp > maxTemp) {
                        dialogFragment.notifyDataChanged(3, selectedValue);
                    }
                } else if (wheelViewId == 3) {
                    float maxTemp = SysUtils.Format.formatFloat(selectedValue);
                    float minTemp = SysUtils.Format.formatFloat(dialogFragment.getSelectedValue(1));
                    if (maxTemp < minTemp) {
                        dialogFragment.notifyDataChanged(1, selectedValue);
                    }
                }
            }

            @Override
            public void onScrolling(int wheelViewId, String oldValue, String newValue) {
            }
        });
        // 确定按钮，保存修改
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are parsed back to floats and stored only on confirm; cancelling
                // leaves the timer unchanged.
                String minValue = dialogFragment.getSelectedValue(1);
                mAirConTimer.setMinTemp(SysUtils.Format.formatFloat(minValue));
                String maxValue = dialogFragment.getSelectedValue(3);
                mAirConTimer.setMaxTemp(SysUtils.Format.formatFloat(maxValue));
                mBaseFragment.refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Single wheel with id 2 over 4.5 to 30.5, starting at the timer's raw temperature text; it is
     * reached from the type 1 temperature row.
     */
    private void showTempDialog(String title) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item popItem;
        popItem = WheelDialogFragment.buildItem(2);
        popItem.currentValue(String.valueOf(mAirConTimer.getTemp())).label(UiUtils.TempHum.getTempUnit());
        popItem.setDataSource(createDataSourceItems(4.5f, 30.5f, 0.5f));
        dialogFragment.addItems(popItem);
        // 确定按钮，保存修改
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = dialogFragment.getSelectedValue(2);
                mAirConTimer.setTemp(SysUtils.Format.formatFloat(temp));
                mBaseFragment.refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Serves both type 3 rows, with isStart choosing whether the start or the end temperature is
     * read and written. This wheel begins at 5.0 rather than 4.5, and its starting value is the
     * display temperature formatted to one decimal.
     */
    private void showTempDialog(String title, final boolean isStart) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        WheelDialogFragment.Item popItem;
        popItem = WheelDialogFragment.buildItem(2);
        popItem.setDataSource(createDataSourceItems(5.0f, 30.5f, 0.5f));
        popItem.label(UiUtils.TempHum.getTempUnit());
        float temp = isStart ? mAirConTimer.getStartTemp() : mAirConTimer.getEndTemp();
        popItem.currentValue(SysUtils.Format.formatBigDecimal(UiUtils.TempHum.getDisplayTemp(temp), 1));
        dialogFragment.addItems(popItem);
        // 确定按钮，保存修改
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String temp = dialogFragment.getSelectedValue(2);
                if (isStart) {
                    mAirConTimer.setStartTemp(SysUtils.Format.formatFloat(temp));
                } else {
                    mAirConTimer.setEndTemp(SysUtils.Format.formatFloat(temp));
                }
                mBaseFragment.refreshPageUi();
            }
        });

        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Click handler of the type 1 switch. It stores 5.0 as the timer temperature when checked and
     * 4.5 when unchecked, then redraws so the switch and the temperature row follow.
     */
    @Override
    public void onClick(View v) {
        boolean checked = (v instanceof CheckBox && ((CheckBox) v).isChecked());
        mAirConTimer.setTemp(checked ? 5.0f : 4.5f);
        mBaseFragment.refreshPageUi();
    }

    @Override
    public void onItemClick(View view, BaseHolderData data) {
        if (!(data instanceof SimpleNextData)) {
            return;
        }

        SimpleNextData nextData = (SimpleNextData) data;
        // Rows are matched by comparing their title with the same string resources used to build
        // them, so changing a title in only one place breaks this dispatch. An unmatched title
        // opens nothing.
        String title = String.valueOf(nextData.title);
        if (ThemeManager.getString(R.string.htvl_timer_temp).equals(title)) {
            showTempDialog(title);
        } else if (ThemeManager.getString(R.string.htvl_start_temp).equals(title)) {
            showTempDialog(title, true);
        } else if (ThemeManager.getString(R.string.htvl_end_temp).equals(title)) {
            showTempDialog(title, false);
        } else if (ThemeManager.getString(R.string.htvl_temp_keep_in).equals(title)) {
            showPeriodTempDialog(title);
        }
    }

    /**
     * Builds labels from min to max inclusive in interval steps, each formatted with one decimal.
     * With 4.5, 30.5 and 0.5 this gives 53 entries, "4.5" through "30.5". Steps of 0.5 add up
     * exactly in float, so the last value equals max and is kept.
     */
    private List<String> createDataSourceItems(float min, float max, float interval) {
        List<String> dataItems = new ArrayList<>();
        for (float i = min; i <= max; i += interval) {
            dataItems.add(SysUtils.Format.formatFloat("0.0", i));
        }
        return dataItems;
    }
}
