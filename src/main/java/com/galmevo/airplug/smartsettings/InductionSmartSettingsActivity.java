/*
 * Builds the settings list for a body-detection slave: a detection-time row plus the alarm item
 * from the parent class. initDevInfo takes the alarm-time data from the slave's private data, and
 * the row's text comes from its third time slot. Picking a value in the wheel dialog maps the list
 * position to seconds, sends the value to the device in 5-second units, writes it back to that
 * slot and requests a refresh.
 */
package com.galmevo.airplug.smartsettings;

import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.rf.induction.InductionTabActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class InductionSmartSettingsActivity extends AlarmSlaveSmartSettingsActivity {

    /**
     * Alarm-time data of the slave; slot 2 of its time array holds the detection time in seconds.
     */
    private CommDetectorAlarmTime alarm_time = null;
    private DecimalFormat decimalFormat = new DecimalFormat("00");


    private String getHMBodyDetectTimeDesp() {
        // Shows 10 seconds when the data is missing, too short or zero.
        String desp = "10" + getString(R.string.timeformat_seconds);

        if(null != alarm_time && null != alarm_time.time && alarm_time.time.length >= 3){
            int time = alarm_time.time[2];
            if (time != 0) {
                desp = getHmBodyShowTime(time);
            }
        }
        return desp;
    }

    /**
     * Splits seconds into minutes and seconds and omits a zero part, e.g. 90 gives "1" + mins +
     * "30" + secs and 120 gives "2" + mins; 0 gives an empty string.
     */
    private String getHmBodyShowTime(int sec) {
        int min = sec / 60;
        int second = sec % 60;
        String strMin = getString(R.string.timeformat_mins);
        String strSec = getString(R.string.timeformat_seconds);

        String time;
        if (min == 0 && second == 0) {
            time = "";
        } else if (min == 0) {
            time = String.valueOf(second) + strSec;
        } else if (second == 0) {
            time = String.valueOf(min) + strMin;
        } else {
            time = String.valueOf(min) + strMin + String.valueOf(second) + strSec;
        }

        return time;
    }

    private boolean initDevInfo() {
        if (initDefaultSlaveInfo()) {
            if(null != slaveInfo.rfdev && null != slaveInfo.rfdev.dev_priv_data){
                // Reads alarm_time from the slave's private data, cast as HmBodyInfo.
                alarm_time = ((HmBodyInfo)slaveInfo.rfdev.dev_priv_data).alarm_time;
            }
        }
        // The list is built only when alarm-time data was found.
        return null != alarm_time;
    }

    private void showHMBodyDetectTimeDialog(String value) {
        final List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        final ArrayList<String> timeStrings = new ArrayList<>();

        timeStrings.add("5" + getString(R.string.timeformat_seconds));
        timeStrings.add("10" + getString(R.string.timeformat_seconds));
        timeStrings.add("30" + getString(R.string.timeformat_seconds));
        timeStrings.add("45" + getString(R.string.timeformat_seconds));

        timeStrings.add("1" + getString(R.string.timeformat_mins));
        timeStrings.add("2" + getString(R.string.timeformat_mins));
        timeStrings.add("3" + getString(R.string.timeformat_mins));
        timeStrings.add("5" + getString(R.string.timeformat_mins));
        timeStrings.add("10" + getString(R.string.timeformat_mins));
        timeStrings.add("15" + getString(R.string.timeformat_mins));

        // The row text matches an entry only when it is one of these ten values, e.g. stored 60
        // formats as "1" + mins, giving index 4; any other text yields -1.
        int currentIndex = timeStrings.indexOf(value);

        items.add(CustomWheelViewHelper.buildWheelItem()
                .addDataSource(timeStrings)
                .wheelIndex(0)
                .currentValue(currentIndex));

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener onCustomWheelDialogDefaultListener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(final String... value) {
                // Results whose length is not three are ignored, as is a save without permission
                // 1701.
                if (value == null || value.length != 3) {
                    return;
                }
                if (!PermissionManager.checkPermission(1701)) {
                    return;
                }
                // Only the first value is used, and its position in timeStrings picks the seconds
                // below, in the same order the strings were added.
                int index1 = timeStrings.indexOf(value[0]);
                // detection time in seconds, 10 seconds when nothing matches
                int time = 10;
                switch (index1) {
                    case 0:
                        time = 5;
                        break;
                    case 1:
                        time = 10;
                        break;
                    case 2:
                        time = 30;
                        break;
                    case 3:
                        time = 45;
                        break;
                    case 4:
                        time = 60;
                        break;
                    case 5:
                        time = 120;
                        break;
                    case 6:
                        time = 180;
                        break;
                    case 7:
                        time = 300;
                        break;
                    case 8:
                        time = 600;
                        break;
                    case 9:
                        time = 900;
                        break;
                }

                // the device takes the time in steps of 5 seconds
                int ret = CLib.ClRFDevComCtrl(mHandle, (byte) 0, (byte) 0,
                        (byte) 2, (byte) (time / 5));
                // The byte cast keeps the low 8 bits, so 900 s gives 180 sent, which prints as -76
                // here.
                Log.Activity.i("----set (byte) (time / 5): " + (byte) (time / 5) + ", ret: " + ret);

                // Replaces a missing or short array so slot 2 can be written.
                if(null == alarm_time.time || alarm_time.time.length < 3){
                    alarm_time.time = new int[3];
                }
                // Written locally so getHMBodyDetectTimeDesp reads the new value without waiting
                // for device data.
                alarm_time.time[2] = time;

                cmdHandler.doRefreshNow();
            }
        };
        CustomWheelViewHelper.showCustomWheelDialog(this,
                getString(R.string.rf_induction_settime_set),
                items,
                onCustomWheelDialogDefaultListener);
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        ArrayList<SmartSettingsItem> items = new ArrayList<SmartSettingsItem>();
        boolean isInit = initDevInfo();
        if (isInit) {
            SmartSettingsItem<String> detecttimeitem = SmartSettingsItem.buildRightMoreItem(getString(R.string.rf_induction_settime),
                    null,
                    getHMBodyDetectTimeDesp(),
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String oldValue, String newValue) {
                            // newValue is passed on as the current text and used to preselect the
                            // wheel position.
                            showHMBodyDetectTimeDialog(newValue);
                        }
                    });

            detecttimeitem.setTitleMsg(getString(R.string.device_control), null, true, false, null);
            items.add(detecttimeitem);
            // The alarm item comes from the parent class and follows the detection-time row.
            items.add(obtainAlarmSetItem());
        }
        return items;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // The static helper may be unset, so the flag is only set when it exists.
        if(InductionTabActivity.sharedInductionHelper != null)
        {
            InductionTabActivity.sharedInductionHelper.setLeaveHistoryPage(true);
        }
    }
}
