/*
 * Shows and edits one duration setting of a linkage rule item, held as a whole number of seconds.
 * setViewValue shows the formatted duration when the item is checked and routes clicks to
 * onClickItem. onClickItem shows a toast when mutex_state is 1; otherwise it opens a wheel dialog
 * with hour, minute and second columns. When the user confirms, the listener rebuilds the seconds
 * from the three columns and checks them against the config's rangeMin and rangeMax. A valid value
 * is written back to the item and the callback is asked to refresh the UI. showTimeSelecDialog1
 * builds the same dialog, but it preselects each column by searching its string list for the
 * matching two-digit value.
 */
package com.galmevo.linkagecustom.uis.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.CustomWheelViewHelper.CustomWheelItem;
import com.ixnezo.common.CustomWheelViewHelper.OnCustomWheelDialogDefaultListener;
import com.ixnezo.customview.CallBackInterface;
import com.ixnezo.customview.TextItemView;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkagecustom.datas.LnkgCustomConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomRuleConfigItemExport;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomLnkgTimerLastView extends TextItemView {

    public CustomLnkgTimerLastView(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public void onClickItem(final LnkgCustomRuleConfigItemExport msg, final CallBackInterface callBack) {
        // Without config_name there are no mutex fields or range to read, so the click is ignored.
        if ((msg == null) || (msg.config_name == null))  return;

        // A mutex_state of 1 blocks editing, and the "@" placeholder in the tip is replaced by the
        // name of the conflicting config.
        if (msg.config_name.mutex_state == 1) {// 设置了互斥
            AlertToast.showAlert(mContext,
                    mContext.getString(R.string.linkage_tip_mutex_config)
                            .replace("@", msg.config_name.mutex_config_name));
        } else {// 未设置互斥
            // The dialog opens only when the item yields an integer value; a null value makes the
            // click do nothing.
            Integer objValue = msg.getIntSetValue();
            if (objValue != null) {
                showTimeSelecDialog(msg, callBack);
            }
        }
    }

    @Override
    public void setViewValue(Object obj, Context ctx,
            final CallBackInterface callBack) {
        super.setViewValue(obj, ctx, callBack);
        final LnkgCustomRuleConfigItemExport msg = (LnkgCustomRuleConfigItemExport) obj;
        if ((msg == null) || (msg.config_name == null))  return;

        // A checked item shows its stored seconds through TimeUtils.durationFormatSecond, and a
        // null value leaves the text as it was; an unchecked item shows an empty value.
        if (msg.checked) {
            Integer objValue = msg.getIntSetValue();
            if (objValue != null) {
                setTxvValue1(TimeUtils.durationFormatSecond(ctx, objValue));
            }
        } else {
            setTxvValue1("");
        }
        // The listener captures this msg and callBack, so each rebinding replaces it with one for
        // the newly bound item.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onClickItem(msg, callBack);
            }
        });
    }

    /**
     * @brief 显示选择时间对话框
     */
    public void showTimeSelecDialog(final LnkgCustomRuleConfigItemExport msg, final CallBackInterface callBack) {
        if ((msg == null) || (msg.config_name == null)) return;

        Activity curActivity;
        // When the view's context is not an Activity, the most recent activity from
        // ActivityManagement hosts the dialog and resolves the label strings.
        if (mContext instanceof Activity) {
            curActivity = (Activity) mContext;
        } else {
            curActivity = ActivityManagement.getInstance().getLastActivity();
        }

        LnkgCustomConfigItemExport config_name = msg.config_name;

        // preSet collects only the columns that have data, in hour, minute, second order, and
        // wheelIndex fixes each column's position.
        List<CustomWheelItem> preSet = new ArrayList<>();
        // The stored seconds are split into wheel values: 3725 gives hour 3725/3600 = 1, minute
        // 3725/60%60 = 2 and second 3725%60 = 5.
        Integer objVal = msg.getIntSetValue();
        CustomWheelItem hour, min, sec;
        // Each column's strings come from TimeUtils, built from the config's rangeMin, rangeMax
        // and step.
        hour = CustomWheelViewHelper.buildWheelItem()
                .label(curActivity.getString(R.string.timeformat_hour))
                .addDataSource(TimeUtils.getHourStrings(config_name.rangeMin, config_name.rangeMax,
                        config_name.step))
                        .wheelIndex(0)
                        .currentValue(objVal / 3600);
        min = CustomWheelViewHelper.buildWheelItem()
                .label(curActivity.getString(R.string.timeformat_min))
                .addDataSource(TimeUtils.getMinStrings(config_name.rangeMin, config_name.rangeMax,
                        config_name.step))
                        .wheelIndex(1)
                        .currentValue(objVal / 60 % 60);
        sec = CustomWheelViewHelper.buildWheelItem()
                .label(curActivity.getString(R.string.timeformat_second))
                .addDataSource(TimeUtils.getSecStrings(config_name.rangeMin, config_name.rangeMax,
                        config_name.step))
                        .wheelIndex(2)
                        .currentValue(objVal % 60);
        // 注意至少有个1s
        if (!LnkgCustomUtils.isEmpty(hour.dataSource)) preSet.add(hour);
        // A column whose data source is empty is left out, so a range that never reaches hours or
        // minutes shows fewer wheels.
        if (!LnkgCustomUtils.isEmpty(min.dataSource)) preSet.add(min);
        if (!LnkgCustomUtils.isEmpty(sec.dataSource)) {
            // A stored 0 would otherwise start the dialog on 0 hours, 0 minutes, 0 seconds;
            // setting the second column's value to 1 moves it off that all-zero choice.
            if (objVal == 0) sec.currentValue(1);
            preSet.add(sec);
        }

        OnCustomWheelDialogDefaultListener listener = new OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... selectedValue) {
                try {
                    // Only a selection of exactly three values (hour, minute, second) is
                    // converted; any other length leaves the item unchanged.
                    if (selectedValue != null && selectedValue.length == 3) {
                        // Seconds are rebuilt as h*3600 + m*60 + s, so "01", "02", "05" gives 3600
                        // + 120 + 5 = 3725.
                        int result = LnkgCustomUtils.parseInt(selectedValue[0]) * 60 * 60
                                + LnkgCustomUtils.parseInt(selectedValue[1]) * 60
                                + LnkgCustomUtils.parseInt(selectedValue[2]);

                        // An out-of-range total only shows a toast, with "[@]" and "[%]" replaced
                        // by the formatted minimum and maximum. For example, 3725 against a
                        // rangeMax of 3600 is rejected and the stored value is kept.
                        if ((result > msg.config_name.rangeMax) || (result < msg.config_name.rangeMin)) {
                            AlertToast.showAlert(mContext, mContext.getString(R.string.linage_delay_limit)
                                    .replace("[@]", TimeUtils.durationFormatSecond(mContext,
                                            msg.config_name.rangeMin)).replace(
                                            "[%]",
                                            TimeUtils.durationFormatSecond(mContext,
                                                    msg.config_name.rangeMax)));
                        } else {
                            // An accepted value marks the item checked, stores it and reorders the
                            // config item. The refresh then lets setViewValue show the new text.
                            msg.checked = true;
                            msg.setConfigValue(result);
                            msg.modifyConfigItemOrder();
                            if (callBack != null) {
                                callBack.doRefreshUI();
                            }
                        }
                    }
                } catch (Exception e) {
                    // An exception from parsing or from updating the item is logged and not
                    // rethrown.
                    Log.Activity.e("selectedValue to integer err: " + e);
                }
            }
        };

        // The dialog appears only when the host activity is a BaseActivity; otherwise the method
        // returns without showing anything.
        if (curActivity instanceof BaseActivity) {
            CustomWheelViewHelper.showCustomWheelDialog((BaseActivity) curActivity,
                    msg.config_name.title, preSet, listener);
        }
    }

    /**
     * 显示选择时间对话框
     */
    public void showTimeSelecDialog1(final LnkgCustomRuleConfigItemExport msg, final CallBackInterface callBack) {
        // Unlike showTimeSelecDialog, each column's preselection here is the index of the matching
        // string in its list, not the raw number.
        Integer objval = msg.getIntSetValue();
        ArrayList<CustomWheelItem> preSetList = new ArrayList<>();

        ArrayList<String> hour = TimeUtils.getHourStrings(msg.config_name.rangeMin, msg.config_name.rangeMax, msg.config_name.step);
        // A null list from TimeUtils drops that column entirely.
        if (hour != null) {
            // The hour is formatted as two digits, so 3725 seconds gives "01". The loop keeps the
            // first equal entry, and if none matches the index stays 0, which selects the first
            // entry.
            String getHourValue = String.format("%02d", objval / 3600);
            int selectedHour = 0;
            for (int i = 0; i < hour.size(); i++) {
                if (hour.get(i).equals(getHourValue)) {
                    selectedHour = i;
                    break;
                }
            }
            preSetList.add(CustomWheelViewHelper.buildWheelItem()
                    .addDataSource(hour)
                    .label(this.mContext.getString(R.string.timeformat_hour))
                    .currentValue(selectedHour)
                    .wheelIndex(0));
        }
        ArrayList<String> min = TimeUtils.getMinStrings(msg.config_name.rangeMin, msg.config_name.rangeMax, msg.config_name.step);
        if (min != null) {
            // Minutes come from objval / 60 % 60, so 3725 gives "02", matched the same way as the
            // hour.
            String getMinValue = String.format("%02d", objval / 60 % 60);
            int selectedMin = 0;
            for (int i = 0; i < min.size(); i++) {
                if (min.get(i).equals(getMinValue)) {
                    selectedMin = i;
                    break;
                }
            }
            preSetList.add(CustomWheelViewHelper.buildWheelItem()
                    .addDataSource(min)
                    .label(this.mContext.getString(R.string.timeformat_min))
                    .currentValue(selectedMin)
                    .wheelIndex(1));
        }
        ArrayList<String> sec = TimeUtils.getSecStrings(msg.config_name.rangeMin, msg.config_name.rangeMax, msg.config_name.step);
        if (sec != null) {
            // Seconds come from objval % 60, so 3725 gives "05"; if nothing matches, the first
            // entry is selected.
            String getSecValue = String.format("%02d", objval % 60);
            int selectedSec = 0;
            for (int i = 0; i < sec.size(); i++) {
                if (sec.get(i).equals(getSecValue)) {
                    selectedSec = i;
                    break;
                }
            }
            preSetList.add(CustomWheelViewHelper.buildWheelItem()
                    .addDataSource(sec)
                    .label(this.mContext.getString(R.string.timeformat_seconds))
                    .currentValue(selectedSec)
                    .wheelIndex(2));
        }

        OnCustomWheelDialogDefaultListener ok = new OnCustomWheelDialogDefaultListener() {

            @Override
            public void onSure(String... selectedValue) {

                // An empty string in any position counts as zero, so "", "05", "30" gives 5*60 +
                // 30 = 330 seconds.
                if (selectedValue != null && selectedValue.length == 3) {
                    int result = 0;
                    if (!TextUtils.isEmpty(selectedValue[0])) {
                        result += LnkgCustomUtils.parseInt(selectedValue[0]) * 60 * 60;
                    }
                    if (!TextUtils.isEmpty(selectedValue[1])) {
                        result += LnkgCustomUtils.parseInt(selectedValue[1]) * 60;
                    }
                    if (!TextUtils.isEmpty(selectedValue[2])) {
                        result += LnkgCustomUtils.parseInt(selectedValue[2]);
                    }
                    // The range check and toast are the same as in showTimeSelecDialog.
                    if ((result > msg.config_name.rangeMax) || (result < msg.config_name.rangeMin)) {
                        AlertToast.showAlert(mContext, mContext.getString(R.string.linage_delay_limit)
                                .replace("[@]", TimeUtils.durationFormatSecond(mContext,
                                        msg.config_name.rangeMin)).replace(
                                        "[%]",
                                        TimeUtils.durationFormatSecond(mContext,
                                                msg.config_name.rangeMax)));
                    } else {
                        // Unlike showTimeSelecDialog, acceptance here does not call
                        // modifyConfigItemOrder.
                        msg.checked = true;
                        msg.setConfigValue(result);
                        if (callBack != null) {
                            callBack.doRefreshUI();
                        }
                    }
                }
            }
        };

        Activity curActivity;
        if (mContext instanceof Activity) {
            curActivity = (Activity) mContext;
        } else {
            curActivity = ActivityManagement.getInstance().getLastActivity();
        }

        if (curActivity instanceof BaseActivity) {
            CustomWheelViewHelper.showCustomWheelDialog((BaseActivity) curActivity, msg.config_name.title, preSetList, ok);
        }
    }
}
