/*
 * Builds the alarm settings list for a temperature and humidity sensor: on/off switches for the
 * temperature and humidity alarms, editors for their min and max thresholds, and an alarm period
 * choice. refreshData reads the device info and copies its thresholds and period into five pending
 * fields. Each wheel dialog overwrites only its own fields, and setAlarmParam then sends all five
 * together, so values a dialog leaves alone go out as last read or last chosen. Successful writes,
 * and matching device callbacks after a successful reload, call cmdHandler.doRefreshNow.
 */
package com.galmevo.rf.temphum;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.devtype.RFTemperHumDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 温湿度传感器设备设置
 */
public class TemperHumSmartSettingActivity extends BaseSmartSettingsActivity {

    /**
     * Alarm periods in minutes, going by getAlarmPeriodDesc, which shows 60 as one hour and 1440
     * as one day. These four are the only values isAlarmPeriodValid accepts.
     */
    private static final int PERIOD_5_MIN = 5;
    private static final int PERIOD_1_HOUR = 60;
    private static final int PERIOD_3_HOUR = 180;
    private static final int PERIOD_1_DAY = 1440;

    /**
     * Latest device info. refreshData keeps the previous object when the device returns null, so
     * after the first successful read this field never goes back to null.
     */
    private HmTempHumInfo mTempHumInfo;

    /**
     * Pending alarm values handed to setAlarmParam. refreshData seeds them from mTempHumInfo and
     * the wheel dialogs overwrite them, so one dialog changes its own pair while the other pair
     * and the period are sent unchanged.
     */
    private byte mTempMin;
    private byte mTempMax;
    private byte mHumiMin;
    private byte mHumiMax;
    private int mAlarmPeriod;

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected void obtainExtrasData(Bundle bundle) {
        // Every item reads mTempHumInfo, so without any device info the page cannot be built; it
        // warns that the device is offline and closes instead.
        if (!refreshData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        }
    }

    @Override
    protected UIType obtainUIType() {
        return UIType.SMART_SECURITY;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> smartSettingsItems = new ArrayList<>();
        Log.Activity.d("--sy " + mTempHumInfo.toString());
        // Devices without alarm range support get an empty list, so no alarm items appear for
        // them.
        if (mTempHumInfo.support_alarm_range) {
            SmartSettingsItem<Boolean> tempAlarmEnable = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.temp_hum_temp_alarm_enable), null, mTempHumInfo.isTempAlarmEnable(),
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldOption, Boolean newOption) {
                            // Each switch passes the other alarm's current flag, so only the
                            // tapped alarm changes on the device.
                            setAlarmEnable(newOption, mTempHumInfo.isHumAlarmEnable());
                        }
                    });
            // Attaches the waring_setting title text to the first item, heading the alarm group.
            tempAlarmEnable.setTitleMsg(getString(R.string.waring_setting), null,
                    true, false, null);
            SmartSettingsItem<String> tempAlarmRane = SmartSettingsItem.buildRightMoreItem(getString(R.string.temp_hum_temp_alarm_setting), null, getTempThresholdDesc(),
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldOption, String newOption) {
                            showTempSettingDialog();
                        }
                    });
            SmartSettingsItem<Boolean> humAlarmEnable = SmartSettingsItem.buildSingleChoiceItem(getString(R.string.temp_hum_hum_alarm_enable), null, mTempHumInfo.isHumAlarmEnable(),
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View view, Boolean oldOption, Boolean newOption) {
                            setAlarmEnable(mTempHumInfo.isTempAlarmEnable(), newOption);
                        }
                    });
            SmartSettingsItem<String> humAlarmRane = SmartSettingsItem.buildRightMoreItem(getString(R.string.temp_hum_hum_alarm_setting), null, getHumThresholdDesc(),
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View view, String oldOption, String newOption) {
                            showHumSettingDialog();
                        }
                    });
            SmartSettingsItem<String> alarmPeriod = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_induction_settime), null, getAlarmPeriodDesc(),
                    new SmartSettingsItem.OnSelectedListener<String>() {

                        @Override
                        public void onSelected(View view, String oldOption, String newOption) {
                            showAlarmPeriodDialog();
                        }
                    });
            alarmPeriod.setTitleMsg("", null, false, true, null);
            smartSettingsItems.add(tempAlarmEnable);
            smartSettingsItems.add(tempAlarmRane);
            smartSettingsItems.add(humAlarmEnable);
            smartSettingsItems.add(humAlarmRane);
            smartSettingsItems.add(alarmPeriod);
        }
		return smartSettingsItems;
    }

    @Override
    protected void CallbackHandler(int cmd, int hdl, int ser) {
        // The base class handles every command first. Commands 1, 2, 3, 4 and 11 also reload the
        // device info, and they request a refresh only when that reload found info.
        super.CallbackHandler(cmd, hdl, ser);
        switch (cmd) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 11:
                if (refreshData()) {
                    cmdHandler.doRefreshNow();
                }
                break;
                default:
        }
    }

    private boolean refreshData() {
        // A null result keeps the previous info, so the page goes on showing the last known
        // values.
        HmTempHumInfo hmTempHumInfo = RFTemperHumDev.getTempHumInfo(mHandle);
        mTempHumInfo = hmTempHumInfo == null ? mTempHumInfo : hmTempHumInfo;
        if (mTempHumInfo != null) {
            // Copying back overwrites any pending dialog choice, so a send that failed is dropped
            // on the next refresh.
            mTempMin = mTempHumInfo.alarm_temp_min;
            mTempMax = mTempHumInfo.alarm_temp_max;
            mHumiMin = mTempHumInfo.alarm_hm_min;
            mHumiMax = mTempHumInfo.alarm_hm_max;
            mAlarmPeriod = mTempHumInfo.alarm_period;
        }
        return mTempHumInfo != null;
    }

    /**
     * Builds the summary for the temperature range item. With both bounds set it gives "min unit ~
     * max unit"; with one bound it gives that bound's min or max label and its value. It returns
     * an empty string when no threshold is set.
     */
    private String getTempThresholdDesc() {
        String display = "" ;
        if (mTempHumInfo.hasSetTempThreshold()) {
            StringBuilder builder = new StringBuilder();
            String unit = MyUtils.getTempUintString(this);
            if (mTempHumInfo.hasSetTempMin() && mTempHumInfo.hasSetTempMax()) {
                builder.append(MyUtils.getDisplayTemp(this, mTempHumInfo.alarm_temp_min) + unit);
                builder.append(" ~ ");
                builder.append(MyUtils.getDisplayTemp(this, mTempHumInfo.alarm_temp_max) + unit);
            } else if (mTempHumInfo.hasSetTempMin()) {
                builder.append(getString(R.string.temp_hum_alarm_setting_min)+": " +MyUtils.getDisplayTemp(this, mTempHumInfo.alarm_temp_min) + unit);
            } else if (mTempHumInfo.hasSetTempMax()) {
                builder.append(getString(R.string.temp_hum_alarm_setting_max)+": " + MyUtils.getDisplayTemp(this, mTempHumInfo.alarm_temp_max) + unit);
            }
            display = builder.toString();
        }
        return display;
    }

    /**
     * Uses the same layout as the temperature summary but with a percent sign, so min 30 and max
     * 70 give "30% ~ 70%".
     */
    private String getHumThresholdDesc() {
        String display = "" ;
        if (mTempHumInfo.hasSetHumThreshold()) {
            StringBuilder builder = new StringBuilder();
            if (mTempHumInfo.hasSetHumMin() && mTempHumInfo.hasSetHumMax()) {
                builder.append(mTempHumInfo.alarm_hm_min + "%");
                builder.append(" ~ ");
                builder.append(mTempHumInfo.alarm_hm_max + "%");
            } else if (mTempHumInfo.hasSetHumMin()) {
                builder.append(getString(R.string.temp_hum_alarm_setting_min)+ ": " + mTempHumInfo.alarm_hm_min + "%");
            } else if (mTempHumInfo.hasSetHumMax()) {
                builder.append(getString(R.string.temp_hum_alarm_setting_max)+ ": " + mTempHumInfo.alarm_hm_max + "%");
            }
            display = builder.toString();
        }
        return display;
    }

    /**
     * Only the four known periods get text; any other period, or one the device marks invalid,
     * shows as empty. For example, 180 gives "3" followed by the plural hour unit for a count of
     * 3.
     */
    private String getAlarmPeriodDesc() {
        String display = "" ;
        if (mTempHumInfo.isAlarmPeriodValid()) {
            int period = mTempHumInfo.getAlarmPeriod();
            if (period == PERIOD_5_MIN) {
                display = "5" + getString(R.string.hcho_alarm_time_set_unit_min);
            } else if (period == PERIOD_1_HOUR) {
                display = "1" + getResources().getQuantityString(R.plurals.hcho_alarm_time_set_unit_hour, 1);
            } else if (period == PERIOD_3_HOUR) {
                display = "3" + getResources().getQuantityString(R.plurals.hcho_alarm_time_set_unit_hour, 3);
            } else if (period == PERIOD_1_DAY) {
                display = "1" + getString(R.string.tmc_jnb_holiday_day);
            }
        }
        return display;
    }

    private void showTempSettingDialog() {
        // wheel index 0 stands for -60 degrees
        final List<String> tempItems = MyUtils.getTempDescs(this, -60, 100);

        CustomWheelViewHelper.CustomWheelItem minItem = CustomWheelViewHelper.buildWheelItem().addDataSource(tempItems)
                .wheelDesc(getString(R.string.temp_hum_alarm_setting_min))
                .label(MyUtils.getTempUintString(this))
                .wheelIndex(0);
        // A stored minimum of 25 puts the wheel at position 85. When no minimum is set, the wheel
        // keeps the helper's default position.
        if (mTempHumInfo.hasSetTempMin()) {
            minItem.currentValue(mTempHumInfo.alarm_temp_min + 60);
        }
        CustomWheelViewHelper.CustomWheelItem maxItem = CustomWheelViewHelper.buildWheelItem().addDataSource(tempItems)
                .wheelDesc(getString(R.string.temp_hum_alarm_setting_max))
                .label(MyUtils.getTempUintString(this))
                .wheelIndex(1);
        if (mTempHumInfo.hasSetTempMax()) {
            maxItem.currentValue(mTempHumInfo.alarm_temp_max + 60);
        }
        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(minItem);
        items.add(maxItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener onCustomWheelDialogDefaultListener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelviewIndex, String scrollValue, int wheelviewIndexInCurItems) {
                // Keeps the range ordered after each scroll. If min moves above max, max is pushed
                // one step above min: min 40 (position 100) with max 30 moves max to position 101,
                // which is 41 degrees. At the top value of 100 (position 160) there is no higher
                // step, so max is pinned at 160.
                if (wheelviewIndex == 0) {
                    // Degrees from -60 to 100 fit in a byte, so the cast keeps the value intact
                    // for the comparisons.
                    byte min = (byte) (wheelviewIndexInCurItems - 60);
                    byte max = (byte) (attach.getWheelViewByIndex(1).getValue() - 60);
                    if (min < 100) {
                        if (max < min) {
                            attach.notifyDataChanged(1, wheelviewIndexInCurItems + 1);
                        }
                    } else {
                        attach.notifyDataChanged(1, 160);
                    }
                } else if (wheelviewIndex == 1) {
                    // Mirror rule for the max wheel. A max below min pulls min one step under max,
                    // and a max at the bottom value of -60 pins min at position 0.
                    byte max = (byte) (wheelviewIndexInCurItems - 60);
                    byte min = (byte) (attach.getWheelViewByIndex(0).getValue() - 60);
                    if (max > -60) {
                        if (min > max) {
                            attach.notifyDataChanged(0, wheelviewIndexInCurItems - 1);
                        }
                    } else {
                        attach.notifyDataChanged(0, 0);
                    }
                }
            }

            @Override
            public void onSure(String... values) {
                // Acts only when the dialog returns exactly three values. The first two are the
                // chosen min and max texts; each is looked up in tempItems to get its position,
                // and subtracting 60 turns that into degrees.
                if (values != null && values.length == 3) {
                    int minIndex = tempItems.indexOf(values[0]);
                    int maeIndex = tempItems.indexOf(values[1]);

                    mTempMin = (byte) (minIndex - 60);
                    mTempMax = (byte) (maeIndex - 60);

                    // Sends both temperature bounds together with the humidity pair and the period
                    // still held in the pending fields.
                    setAlarmParam();
                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.temp_hum_temp_alarm_setting), items, onCustomWheelDialogDefaultListener);
    }

    private void showHumSettingDialog() {
        // Entries run from "0" to "100", so a wheel position equals the humidity percent and needs
        // no offset.
        final List<String> humItems = new ArrayList<>();
        for (int i = 0; i <= 100; ++i) {
            humItems.add(String.valueOf(i));
        }

        CustomWheelViewHelper.CustomWheelItem minItem = CustomWheelViewHelper.buildWheelItem().addDataSource(humItems)
                .wheelDesc(getString(R.string.temp_hum_alarm_setting_min))
                .label("%")
                .wheelIndex(0);
        if (mTempHumInfo.hasSetHumMin()) {
            minItem.currentValue(mTempHumInfo.alarm_hm_min - 0);
        }
        CustomWheelViewHelper.CustomWheelItem maxItem = CustomWheelViewHelper.buildWheelItem().addDataSource(humItems)
                .wheelDesc(getString(R.string.temp_hum_alarm_setting_max))
                .label("%")
                .wheelIndex(1);
        if (mTempHumInfo.hasSetHumMax()) {
            maxItem.currentValue(mTempHumInfo.alarm_hm_max - 0);
        }
        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(minItem);
        items.add(maxItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener onCustomWheelDialogDefaultListener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {

            @Override
            public void onScrollFinish(CustomWheelViewHelper.CustomWheelViewDialogAttach attach, int wheelviewIndex, String scrollValue, int wheelviewIndexInCurItems) {
                // Same ordering rule as the temperature dialog, over 0 to 100. Min at 100 pins max
                // at 100, and max at 0 pins min at 0. Otherwise, when the wheels cross, the other
                // wheel moves one step past the scrolled one.
                if (wheelviewIndex == 0) {
                    byte min = (byte) (wheelviewIndexInCurItems + 0);
                    byte max = (byte) (attach.getWheelViewByIndex(1).getValue() + 0);
                    if (min < 100) {
                        if (max < min) {
                            attach.notifyDataChanged(1, wheelviewIndexInCurItems + 1);
                        }
                    } else {
                        attach.notifyDataChanged(1, 100);
                    }
                } else if (wheelviewIndex == 1) {
                    byte max = (byte) (wheelviewIndexInCurItems + 0);
                    byte min = (byte) (attach.getWheelViewByIndex(0).getValue() + 0);
                    if (max > 0) {
                        if (min > max) {
                            attach.notifyDataChanged(0, wheelviewIndexInCurItems - 1);
                        }
                    } else {
                        attach.notifyDataChanged(0, 0);
                    }
                }
            }

            @Override
            public void onSure(String... values) {
                // The lookup position in humItems is the percent itself, so the text "45" gives
                // 45.
                if (values != null && values.length == 3) {
                    int minIndex = humItems.indexOf(values[0]);
                    int maeIndex = humItems.indexOf(values[1]);

                    mHumiMin = (byte) (minIndex);
                    mHumiMax = (byte) (maeIndex);

                    setAlarmParam();
                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.temp_hum_hum_alarm_setting), items, onCustomWheelDialogDefaultListener);
    }

    private void showAlarmPeriodDialog() {
        // periods and the temp_hum_alarm_items strings are parallel lists. The string at position
        // i must describe periods.get(i), because the mapping works both ways by matching
        // positions.
        final List<Integer> periods = new ArrayList<>();
        periods.add(PERIOD_5_MIN);
        periods.add(PERIOD_1_HOUR);
        periods.add(PERIOD_3_HOUR);
        periods.add(PERIOD_1_DAY);
        final List<String> periodDescs = Arrays.asList(getResources().getStringArray(R.array.temp_hum_alarm_items));

        CustomWheelViewHelper.CustomWheelItem periodItem =  CustomWheelViewHelper.buildWheelItem().addDataSource(periodDescs)
                .wheelIndex(0);
        // A device period outside the four known values starts the wheel at position 0, the 5
        // minute entry.
        int index = periods.indexOf(mTempHumInfo.getAlarmPeriod());
        periodItem.currentValue(index != -1 ? index : 0);
        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        items.add(periodItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener onCustomWheelDialogDefaultListener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... values) {
                if (values != null && values.length == 3) {
                    // The chosen text's position in the string array picks the minutes from
                    // periods. The temperature and humidity bounds go out unchanged.
                    mAlarmPeriod = periods.get(periodDescs.indexOf(values[0]));
                    setAlarmParam();
                }
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.rf_induction_settime), items, onCustomWheelDialogDefaultListener);
    }

    private void setAlarmEnable(boolean tmpEnable, boolean humEnable) {
        // A nonzero result from the device call counts as failure and shows a short toast; a
        // result of zero requests a refresh.
        if (mTempHumInfo.setAlarmEnable(mHandle, tmpEnable, humEnable) != 0) {
            AlertToast.showShortAlert(this, getString(R.string.common_fail));
        } else {
            cmdHandler.doRefreshNow();
        }
    }

    private void setAlarmParam() {
        // An unknown period, for example 0, is replaced by 5 minutes before sending, and the
        // replacement stays in mAlarmPeriod.
        mAlarmPeriod = isAlarmPeriodValid() ? mAlarmPeriod : PERIOD_5_MIN;
        if (mTempHumInfo.setAlarmRange(mHandle, mAlarmPeriod, mTempMin, mTempMax, mHumiMin, mHumiMax) != 0) {
            AlertToast.showShortAlert(this, getString(R.string.common_fail));
        } else {
            cmdHandler.doRefreshNow();
        }
    }

    /**
     * Checks the pending period, unlike mTempHumInfo.isAlarmPeriodValid, which getAlarmPeriodDesc
     * applies to the device info.
     */
    private boolean isAlarmPeriodValid() {
        return mAlarmPeriod == PERIOD_5_MIN || mAlarmPeriod == PERIOD_1_HOUR || mAlarmPeriod == PERIOD_3_HOUR || mAlarmPeriod == PERIOD_1_DAY;
    }
}
