/*
 * Shows a delay, held in seconds in the first slot of the value array, as hour, minute and second
 * text, and lets the user change it through a wheel dialog. mStep decides which units appear: a
 * step that is zero or not a whole number of minutes includes seconds; a whole number of minutes
 * that is not a whole number of hours drops seconds; a whole number of hours shows hours only. The
 * holder binds the text. On a click it builds one wheel per unit that has more than one reachable
 * value between mValue1 and mValue2, then writes the picked total back through setValue and
 * refreshes the text.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

/**
 * UI样式 - 取值范围定时延时
 */
public class CmtyTpUiTypeTimerDelayData extends CmtyTpBaseUiTypeRangValueData {
    /** 只有这么多个取值时不显示对应的滚轮 */
    private static final int MIN_WHEEL_SIZE = 1;

    public CmtyTpUiTypeTimerDelayData(BaseFragment baseFragment) {
        super(baseFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_timer_delay;
    }

    /** 获取步进值 */
    private int getCalculateStep() {
        // A zero step would stop the wheel-building loops from advancing, so it is treated as a
        // step of one second.
        return mStep == 0 ? 1 : mStep;
    }

    /** 获取当前的小时值 */
    private int getCurrentHour() {
        // Example: a value of 3725 seconds gives hour 1, minute 2 and second 5 from these three
        // getters.
        return getValue()[0] / 3600;
    }

    /** 获取当前的分钟值 */
    private int getCurrentMinute() {
        return (getValue()[0] % 3600) / 60;
    }

    /** 获取当前的秒值 */
    private int getCurrentSecond() {
        return getValue()[0] % 60;
    }

    /** 获取时间显示字符串 */
    private String getCurrentTimeDesc() {
        int hour = getCurrentHour();
        int minute = getCurrentMinute();
        int second = getCurrentSecond();

        String hourString = ThemeManager.getString(R.string.fmwk_timeformat_hour);
        String minString = ThemeManager.getString(R.string.fmwk_timeformat_min);
        String secondString = ThemeManager.getString(R.string.fmwk_timeformat_second);
        String noDelay = ThemeManager.getString(R.string.lnkg_modl_set_time_no_delay);

        // Zero parts are left out. So 3725 gives "01" plus the hour text, "02" plus the minute
        // text and "05" plus the second text, while 3600 gives only "01" and the hour text.
        String hourDesc = hour == 0 ? "" : getFormatTime(hour) + hourString;
        String minDesc = minute == 0 ? "" : getFormatTime(minute) + minString;
        String secondDesc = second == 0 ? "" : getFormatTime(second) + secondString;

        String desc;

        // 按照步进粒度确定拼接的具体时间单位
        if (isSecondUnit()) {
            desc = hourDesc + minDesc + secondDesc;
        } else if (isMinuteUnit()) {
            desc = hourDesc + minDesc;
        } else {
            desc = hourDesc;
        }

        if (desc.length() == 0) {
            // 三个都为 0，就意味着没有延时，返回无延时的描述
            desc = noDelay;
        }

        return desc;
    }

    /**
     * 步进是否为秒单位
     */
    private boolean isSecondUnit() {
        // This is checked before isMinuteUnit, which would return false for a zero step because 0
        // % 3600 is 0. Example: step 90 counts as seconds, step 120 does not.
        return mStep == 0 || mStep % 60 != 0;
    }

    /**
     * 步进是否为分钟单位
     */
    private boolean isMinuteUnit() {
        // Only reached when the step is a nonzero multiple of 60. Step 120 gives true; step 7200
        // gives false, so hours alone are shown.
        return mStep % 3600 != 0;
    }

    /** 安全获取一个字符串对应的数字，失败时返回0 */
    private static int getFormatInteger(String number) {
        // Empty or unparsable wheel text becomes 0, so a bad entry adds nothing to the total
        // instead of failing the confirm click.
        if (SysUtils.Text.isEmpty(number)) {
            return 0;
        }

        try {
            return Integer.valueOf(number);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /** 返回时间格式化后的字符串 */
    private static String getFormatTime(int time) {
        // Pads to two digits in the default locale, e.g. 5 becomes "05". The wheel lists and the
        // preselected values both use this form, so they match as strings.
        return String.format(Locale.getDefault(), "%02d", time);
    }

    /**
     * Collects the distinct second-of-minute values reachable from mValue1 to mValue2 by the step.
     * Example: range 0..150 with step 30 gives 00 and 30. The loop stops once all 60 seconds are
     * seen, and a single value gives null, so no wheel is shown.
     */
    private ArrayList<String> getSecDescs() {
        HashSet<String> set = new HashSet<>();
        int step = getCalculateStep();
        for (int i = mValue1; i <= mValue2; i += step) {
            String timeString = getFormatTime(i % 60);
            set.add(timeString);

            if (set.size() == 60) {
                break;
            }
        }

        if (set.size() == MIN_WHEEL_SIZE) {
            // 只有一个取值时不显示该滚轮
            return null;
        }

        ArrayList<String> datas = new ArrayList<>(set);
        // Sorting the zero-padded strings orders them numerically, since every entry has exactly
        // two digits.
        Collections.sort(datas);

        return datas;
    }

    private ArrayList<String> getMinDescs() {
        HashSet<String> set = new HashSet<>();
        // The step is raised to at least 60 so each pass reaches a new minute. Example: range
        // 0..300 with step 30 walks 0, 60 ... 300 and yields minutes 00 to 05.
        int step = getCalculateStep() < 60 ? 60 : getCalculateStep();
        for (int i = mValue1; i <= mValue2; i += step) {
            String timeString = getFormatTime((i % 3600) / 60);
            set.add(timeString);

            if (set.size() == 60) {
                break;
            }
        }

        if (set.size() == MIN_WHEEL_SIZE) {
            // 只有一个取值时不显示该滚轮
            return null;
        }

        ArrayList<String> datas = new ArrayList<>(set);
        Collections.sort(datas);

        return datas;
    }

    private ArrayList<String> getHourDescs() {
        HashSet<String> set = new HashSet<>();
        // Steps under one hour are raised to 3600, and the loop stops at 24 distinct hours.
        // Example: range 0..7200 with step 60 gives 00, 01 and 02.
        int step = getCalculateStep() >= 3600 ? getCalculateStep() : 3600;
        for (int i = mValue1; i <= mValue2; i += step) {
            String timeString = getFormatTime(i / 3600);
            set.add(timeString);

            if (set.size() == 24) {
                break;
            }
        }

        if (set.size() == MIN_WHEEL_SIZE) {
            // 只有一个取值时不显示该滚轮
            return null;
        }

        ArrayList<String> datas = new ArrayList<>(set);
        Collections.sort(datas);

        return datas;
    }

    public static class CmtyTpUiTypeTimerDelayHolder
            extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeTimerDelayData>
            implements View.OnClickListener {
        private TextView mTvDesc;

        public CmtyTpUiTypeTimerDelayHolder(View itemView) {
            super(itemView);

            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
        }

        @Override
        public void onBindView(CmtyTpUiTypeTimerDelayData data, int position) {
            super.onBindView(data, position);

            itemView.setOnClickListener(this);
            mTvDesc.setText(data.getCurrentTimeDesc());
        }

        @Override
        public void onClick(View v) {
            final CmtyTpUiTypeTimerDelayData data = getBindData();
            if (data == null) {
                return;
            }
            // A new dialog is built on every click, so its wheels follow the current range and
            // value.
            final WheelDialogFragment dialogFragment = buildTimeDialog(data.mTitle, data);
            dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] selectValues = dialogFragment.getSelectedValue();
                    // Expects one entry each for hour, minute and second, combined as
                    // hour*3600+minute*60+second; e.g. "01", "30", "15" gives 5415. Any other
                    // result logs an error and leaves the value unchanged.
                    if (selectValues != null && selectValues.length == 3) {
                        int hour = getFormatInteger(selectValues[0]);
                        int minute = getFormatInteger(selectValues[1]);
                        int second = getFormatInteger(selectValues[2]);
                        int time = hour * 3600 + minute * 60 + second;

                        data.setValue(time);
                        mTvDesc.setText(data.getCurrentTimeDesc());
                    } else {
                        Log.Community.e("wheel dialog error!");
                    }
                }
            });
            dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);

            dialogFragment.show(data.mBsFragment);
        }

        /** 构建选择时间的对话框 */
        private WheelDialogFragment buildTimeDialog(String dialogTitle, CmtyTpUiTypeTimerDelayData data) {
            // Wheels are added in hour, minute, second order with ids 1 to 3, and only for units
            // whose list is not null.
            WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(dialogTitle, null);

            ArrayList<String> hours = data.getHourDescs();
            if (hours != null) {
                WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(1);
                hourItem.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_hour))
                        .setDataSource(hours);
                // Preselects the current part in the same two-digit form as the list entries.
                hourItem.currentValue(getFormatTime(data.getCurrentHour()));
                dialogFragment.addItems(hourItem);
            }


            ArrayList<String> mins = data.getMinDescs();
            if (mins != null) {
                WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(2);
                minItem.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_min))
                        .setDataSource(mins);
                minItem.currentValue(getFormatTime(data.getCurrentMinute()));
                dialogFragment.addItems(minItem);
            }


            ArrayList<String> secs = data.getSecDescs();
            if (secs != null) {
                WheelDialogFragment.Item secItem = WheelDialogFragment.buildItem(3);
                secItem.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_second))
                        .setDataSource(secs);
                secItem.currentValue(getFormatTime(data.getCurrentSecond()));
                dialogFragment.addItems(secItem);
            }

            return dialogFragment;
        }
    }
}
