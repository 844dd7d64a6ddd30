/*
 * Builds the device-settings list for a water valve: a control title, a row for the per-cycle
 * watering time, a row for the maximum watering time, then the shared device-info rows. initData
 * must succeed first, because it binds the slave and its status object, and every other method
 * reads them. Tapping a row opens a one-column wheel dialog. On OK the chosen value is sent to the
 * device. Only when the device returns 0 is the cached status updated and the list redrawn;
 * otherwise a failure toast is shown.
 */
package com.galmevo.mcbwatervalve.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwatervalve.R;
import com.galmevo.mcbwatervalve.data.ClibWaterValveStat;
import com.galmevo.mcbwatervalve.dev.McbWaterValveSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbWaterValveDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Set by initData and null until then. The description and dialog methods use both fields
     * without null checks.
     */
    private McbWaterValveSlave mWaterValveSlave = null;
    private ClibWaterValveStat mWaterValveStat = null;

    /**
     * Returns true only when the bound device is a McbWaterValveSlave whose status is non-null.
     * Any other device type returns false and leaves both fields unset.
     */
    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        if (mBaseDev instanceof McbWaterValveSlave) {
            mWaterValveSlave = (McbWaterValveSlave) mBaseDev;
            mWaterValveStat = mWaterValveSlave.getWaterValveStat();
            return mWaterValveStat != null;
        }
        return false;
    }

    /**
     * The status holds watering time in seconds, and integer division drops the remainder: 1830 s
     * is shown as "30" followed by the minutes text.
     */
    private String getMaxWaterTimeDesc() {
        int min = mWaterValveStat.getWaterTime() / 60;
        return min + " " + ThemeManager.getString(R.string.fmwk_timeformat_mins_full);
    }

    /**
     * The on-duration is shown in raw seconds, with no conversion.
     */
    private String getOnWaterTimeDesc() {
        int second = mWaterValveStat.getOnDurationTime();
        return second + " " + ThemeManager.getString(R.string.fmwk_timeformat_seconds);
    }

    private void showChoseOnWaterTimeDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.mwvl_on_water_time), null);
        WheelDialogFragment.Item timeItem = WheelDialogFragment.buildItem(2);
        timeItem.label(ThemeManager.getString(R.string.fmwk_timeformat_seconds));
        timeItem.currentValue(String.valueOf((int) mWaterValveStat.getOnDurationTime()));
        // The wheel source is built from the range 1 to 59 with step 1. Its current value is the
        // cached on-duration.
        timeItem.setDataSource(UiUtils.TimeEnh.getSeconds(1, 59, 1, false));
        dialogFragment.addItems(timeItem);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String val = dialogFragment.getSelectedValue(2);
                int timeVal = SysUtils.Format.formatInt(val);
                // A selection that parses to 0 is raised to 1, so a zero duration is never sent.
                if (timeVal == 0) {
                    timeVal = 1;
                }

                // The same value is sent as both on time and off time. The && short-circuit means
                // the off command goes out only if the on command returned 0. If on succeeds but
                // off fails, the device keeps the new on time while the cache is left unchanged
                // and the failure toast is shown.
                boolean onResult = mWaterValveSlave.ctrlWaterValveOnTime(timeVal) == 0;
                boolean offResult = onResult && mWaterValveSlave.ctrlWaterValveOffTime(timeVal) == 0;
                if (offResult) {
                    // The narrowing to short is harmless here, because the value is at most 59.
                    mWaterValveStat.setOnDurationTime((short) timeVal);
                    mWaterValveStat.setOffDurationTime((short) timeVal);
                    refreshThisDataUi();
                } else {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }

            }
        });
        dialogFragment.show(mBaseFragment);
    }

    private void showChoseMaxWaterTimeDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.mwvl_max_water_time), null);
        WheelDialogFragment.Item timeItem = WheelDialogFragment.buildItem(2);
        timeItem.label(ThemeManager.getString(R.string.fmwk_timeformat_mins));
        timeItem.currentValue(String.valueOf(mWaterValveStat.getWaterTime() / 60));
        // The wheel offers minutes from 10 to 60 in steps of 10.
        timeItem.setDataSource(UiUtils.TimeEnh.getNumbers(10.0F, 60.0F, 10.0F, "0"));
        dialogFragment.addItems(timeItem);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String val = dialogFragment.getSelectedValue(2);
                int timeVal = SysUtils.Format.formatInt(val);
                // A selection below 10, including one that parses to 0, is clamped to 10. The
                // minutes are then turned into seconds, so 30 becomes 1800, which is sent and
                // cached; the largest value, 3600, still fits in a short.
                if (timeVal < 10) {
                    timeVal = 10;
                }
                timeVal *= 60;
                boolean result = mWaterValveSlave.ctrlWaterValveTime(timeVal) == 0;
                if (result) {
                    mWaterValveStat.setWaterTime((short) timeVal);
                    refreshThisDataUi();
                } else {
                    AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                }

            }
        });
        dialogFragment.show(mBaseFragment);
    }


    /**
     * The descriptions are read from the cached status when the list is built. That is why the
     * dialogs update the cache before calling refreshThisDataUi.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> dataList = new ArrayList<>();
        dataList.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        dataList.add(buildNextItem(ThemeManager.getString(R.string.mwvl_on_water_time), getOnWaterTimeDesc(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoseOnWaterTimeDialog();
            }
        }));

        dataList.add(buildNextItem(ThemeManager.getString(R.string.mwvl_max_water_time), getMaxWaterTimeDesc(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChoseMaxWaterTimeDialog();
            }
        }));

        dataList.addAll(buildCommDevInfoItems(mWaterValveSlave));
        return dataList;
    }
}
