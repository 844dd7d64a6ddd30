/*
 * Shows and edits a wireless four-in-one detector's alarm thresholds as a settings list: low and
 * high temperature, low and high humidity, and an upper limit for noise and for CO2.
 * onProvideItems builds one row per threshold and reloads the stored limits from the device data
 * through refreshFaValue, unless a command was just sent. Tapping a row goes through
 * onListItemClick and showWheel to a wheel picker, and the chosen wheel position comes back as
 * doSendCmd's value. doSendCmd turns that position into a limit, sends it with a threshold type,
 * then asks for a list refresh. Temperatures are kept in the user's display unit and converted to
 * Celsius only when sent.
 */
package com.galmevo.rf.jiade.jd4in1;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFJd4in1Info;
import com.ixnezo.clib.RFJd4in1Threshold;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;
import java.util.List;

public class Jd4in1SettingActivity extends BaseSmartSettingsActivity {
    /**
     * Keys tie each list row to its picker and to the branch in doSendCmd that applies the choice;
     * they are local identifiers, not the threshold type numbers sent to the device.
     */
    private static final int KEY_CMD_LOW_TEMP = 1;
    private static final int KEY_CMD_HIGH_TEMP  = 2;
    private static final int KEY_CMD_LOW_WET    = 3;
    private static final int KEY_CMD_HIGH_WET    = 4;
    private static final int KEY_CMD_NOISE    = 5;
    private static final int KEY_CMD_CO2    = 6;

    /**
     * Fixed picker bounds for humidity, noise and CO2; CO2 is offered in steps of 100, so its
     * wheel holds 101 entries from 0 to 10000.
     */
    public static final int MIN_WET = 0;
    public static final int MAX_WET = 100;

    public static final int MIN_NOISE = 10;
    public static final int MAX_NOISE = 160;

    public static final int MIN_CO2 = 0;
    public static final int MAX_CO2 = 10000;

    /**
     * These start as Celsius and are replaced in onCreate by their display-unit equivalents, which
     * is why they are not final.
     */
    private int MIN_TEMP = -40;
    private int MAX_TEMP = 85;


    /**
     * Current limits shown in the rows and used as picker defaults; these start values stay until
     * refreshFaValue finds a valid threshold of the matching type.
     */
    private int mLowTemp = 0;
    private int mHighTemp = 33;

    private int mLowWet = 30;
    private int mHighWet = 90;

    private int mNoiseValue = 80;
    private int mCo2Value = 1000;

    /**
     * Set by doSendCmd so the next onProvideItems skips reloading from the device; onProvideItems
     * clears it on every call, so only one rebuild is affected.
     */
    private boolean isCmdRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Converted before the base onCreate runs, so every later use of the bounds is in the unit
        // the user sees.
        MIN_TEMP = MyUtils.getDisplayTemp(this,MIN_TEMP);
        MAX_TEMP = MyUtils.getDisplayTemp(this,MAX_TEMP);
        super.onCreate(savedInstanceState);
    }

    private String getListItemTitle(int keyCmd){

        // An unknown key yields an empty title; the same title also heads the picker dialog.
        String title = "";
        switch (keyCmd) {
            case KEY_CMD_HIGH_TEMP:
                title = getString(R.string.rf_jiade_4in1_temp_high);
                break;
            case KEY_CMD_HIGH_WET:
                title = getString(R.string.rf_jiade_4in1_hum_high);
                break;
            case KEY_CMD_LOW_TEMP:
                title = getString(R.string.rf_jiade_4in1_temp_low);
                break;
            case KEY_CMD_LOW_WET:
                title = getString(R.string.rf_jiade_4in1_hum_low);
                break;
            case KEY_CMD_NOISE:
                title = getString(R.string.rf_jiade_4in1_noise_high);
                break;
            case KEY_CMD_CO2:
                title = getString(R.string.rf_jiade_4in1_co2_high);
                break;
            default:
                break;
        }
        return title;
    }

    private String getListItemUnit(int keyCmd){

        // The unit is appended both to row values and to every wheel label, so the labels later
        // matched by indexOf carry it too.
        String value = "";
        switch (keyCmd) {
            case KEY_CMD_HIGH_TEMP:
            case KEY_CMD_LOW_TEMP:
                value = MyUtils.getTempUintString(this);
                break;
            case KEY_CMD_HIGH_WET:
            case KEY_CMD_LOW_WET:
                value = "%";
                break;
            case KEY_CMD_NOISE:
                value = "dB";
                break;
            case KEY_CMD_CO2:
                value = "ppm";
                break;
            default:
                break;
        }
        return value;
    }


    @Override
    protected boolean isAddCommItems() {
        return true;
    }

    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        int keyCmd;
        // Skipping the reload right after a send keeps the limits just set by doSendCmd on screen
        // instead of the values refreshFaValue would read back.
        if (!isCmdRefresh){
            refreshFaValue();
        }
        isCmdRefresh = false;
        SmartSettingsItem<String> item;
        ArrayList<SmartSettingsItem> items = new ArrayList<>();

        keyCmd = KEY_CMD_LOW_TEMP;
        item = SmartSettingsItem.buildRightMoreItem(getListItemTitle(keyCmd), null, mLowTemp + getListItemUnit(keyCmd),
        new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View itemView, String title, String value) {
                onListItemClick(KEY_CMD_LOW_TEMP);
            }
        });
        // Only the first row carries the alarm-setting heading; the CO2 row at the end is flagged
        // as the last item.
        item.setTitleMsg(getString(R.string.rf_jiade_4in1_alarm_setting), null, true, false, null);
        items.add(item);

        keyCmd = KEY_CMD_HIGH_TEMP;
        item = SmartSettingsItem.buildRightMoreItem(getListItemTitle(keyCmd), null, mHighTemp + getListItemUnit(keyCmd),
        new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View itemView, String title, String value) {
                onListItemClick(KEY_CMD_HIGH_TEMP);
            }
        });
        items.add(item);

        keyCmd = KEY_CMD_LOW_WET;
        item = SmartSettingsItem.buildRightMoreItem(getListItemTitle(keyCmd), null, mLowWet + getListItemUnit(keyCmd),
        new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View itemView, String title, String value) {
                onListItemClick(KEY_CMD_LOW_WET);
            }
        });
        items.add(item);

        keyCmd = KEY_CMD_HIGH_WET;
        item = SmartSettingsItem.buildRightMoreItem(getListItemTitle(keyCmd), null, mHighWet + getListItemUnit(keyCmd),
        new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View itemView, String title, String value) {
                onListItemClick(KEY_CMD_HIGH_WET);
            }
        });
        items.add(item);

        keyCmd = KEY_CMD_NOISE;
        item = SmartSettingsItem.buildRightMoreItem(getListItemTitle(keyCmd), null, mNoiseValue + getListItemUnit(keyCmd),
        new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View itemView, String title, String value) {
                onListItemClick(KEY_CMD_NOISE);
            }
        });
        items.add(item);

        keyCmd = KEY_CMD_CO2;
        item = SmartSettingsItem.buildRightMoreItem(getListItemTitle(keyCmd), null, mCo2Value + getListItemUnit(keyCmd),
        new SmartSettingsItem.OnSelectedListener<String>() {
            @Override
            public void onSelected(View itemView, String title, String value) {
                onListItemClick(KEY_CMD_CO2);
            }
        });
        item.setLastItem(true);
        items.add(item);
        return items;
    }

    @Override
    protected void obtainExtrasData(Bundle extras) {

    }


    /**
     * Each paired picker is bounded by its partner: the high wheel starts at the current low value
     * and the low wheel ends at the current high value, so a choice never crosses the other limit.
     * Example: with low 0 and high 33 in Celsius, the low wheel runs -40..33 and the high wheel
     * 0..85.
     */
    private void onListItemClick(int keyCmd){
        switch (keyCmd) {
            case Jd4in1SettingActivity.KEY_CMD_HIGH_TEMP:
                showWheel(mLowTemp, MAX_TEMP, 1, mHighTemp, keyCmd);
                break;
            case Jd4in1SettingActivity.KEY_CMD_LOW_TEMP:
                showWheel(MIN_TEMP, mHighTemp, 1, mLowTemp, keyCmd);
                break;
            case Jd4in1SettingActivity.KEY_CMD_LOW_WET:
                showWheel(MIN_WET, mHighWet, 1, mLowWet, keyCmd);
                break;
            case Jd4in1SettingActivity.KEY_CMD_HIGH_WET:
                showWheel(mLowWet, MAX_WET, 1, mHighWet, keyCmd);
                break;
            case Jd4in1SettingActivity.KEY_CMD_NOISE:
                showWheel(MIN_NOISE, MAX_NOISE, 1, mNoiseValue, keyCmd);
                break;
            case Jd4in1SettingActivity.KEY_CMD_CO2:
                showWheel(MIN_CO2, MAX_CO2, 100, mCo2Value, keyCmd);
                break;
            default:
                break;
        }

    }

    @Override
    protected void doSendCmd(int keyCmd, Object value, boolean result) {
        super.doSendCmd(keyCmd, value, result);
        // value must be an Integer; it is a wheel position, so adding the bottom of the range used
        // by onListItemClick restores the limit. Example: with low temperature 20, position 5 on
        // the high wheel gives 25.
        int temp = (int)value;
        // threshold types: 0 temperature, 1 noise, 2 humidity, 3 CO2
        switch (keyCmd) {
            // Both temperature bounds go out together under type 0, each converted back to Celsius
            // by centiTemp.
            case KEY_CMD_LOW_TEMP:
                mLowTemp = temp + MIN_TEMP;
                // Temperature limits are sent in tenths of °C, so 33 °C goes out as 330.
                CLib.ClJdMutiDetectorSetThreshold(mHandle, (byte) 0, centiTemp(mHighTemp) * 10, centiTemp(mLowTemp) * 10);
                break;
            case KEY_CMD_HIGH_TEMP:
                mHighTemp = temp + mLowTemp;
                CLib.ClJdMutiDetectorSetThreshold(mHandle, (byte) 0, centiTemp(mHighTemp) * 10, centiTemp(mLowTemp) * 10);
                break;
            // Humidity also sends both bounds together, under type 2, without unit conversion.
            case KEY_CMD_LOW_WET:
                mLowWet = temp + MIN_WET;
                CLib.ClJdMutiDetectorSetThreshold(mHandle, (byte) 2, mHighWet, mLowWet);
                break;
            case KEY_CMD_HIGH_WET:
                mHighWet = temp + mLowWet;
                CLib.ClJdMutiDetectorSetThreshold(mHandle, (byte) 2, mHighWet, mLowWet);
                break;
            case KEY_CMD_NOISE:
                mNoiseValue = temp + MIN_NOISE;
                // Noise and CO2 have only an upper limit here, so 0 is sent as the lower one.
                CLib.ClJdMutiDetectorSetThreshold(mHandle, (byte) 1, mNoiseValue, 0);
                break;
            case KEY_CMD_CO2:
                // CO2 steps are 100 wide, so position 15 becomes 1500 ppm.
                mCo2Value = temp * 100 + MIN_CO2;
                CLib.ClJdMutiDetectorSetThreshold(mHandle, (byte) 3, mCo2Value, 0);
                break;
        }
        // Flagged before the refresh so the rebuilt list keeps the values just set.
        isCmdRefresh = true;
        cmdHandler.doRefresh();
    }


    /** A limit shown in the user's unit (as MyUtils.getDisplayTemp gives it), in whole °C. */
    private int centiTemp(int displayTemp) {
        // Any unit setting other than 1 treats the limit as Fahrenheit: 91 becomes 32.78 and
        // rounds to 33; with setting 1 the value passes through unchanged.
        return Config.getInstance(this).getTempUnit() != 1 ? Math.round(MyUtils.fah2centi((float) displayTemp)) : displayTemp;
    }

    @Override
    protected UIType obtainUIType() {
        return null;
    }

    @Override
    protected void initUIParams() {
        setTitleVisibility(false);
    }

    /**
     * Leaves every field untouched when the device or its private data is missing, and leaves a
     * single pair untouched when its threshold is absent or not valid; temperature and humidity
     * take both bounds, noise and CO2 only the maximum.
     */
    private void  refreshFaValue() {
        Slave device = MyUtils.getSlaveBySlaveHandle(mHandle, false);
        if (device == null || device.rfdev == null || device.rfdev.dev_priv_data == null) {
            return;
        }
        // The private data must be an RFJd4in1Info, or this cast throws.
        RFJd4in1Info info = (RFJd4in1Info) device.rfdev.dev_priv_data;
        RFJd4in1Threshold threshold = info.findThresholdByType(0);
        if (threshold != null && threshold.valid) {
            mLowTemp = threshold.threshold_min;
            mHighTemp = threshold.threshold_max;
        }
        threshold = info.findThresholdByType(2);
        if (threshold != null && threshold.valid) {
            mLowWet = threshold.threshold_min;
            mHighWet = threshold.threshold_max;
        }

        threshold = info.findThresholdByType(1);
        if (threshold != null && threshold.valid) {
        	mNoiseValue = threshold.threshold_max;
		}
        threshold = info.findThresholdByType(3);
        if (threshold != null && threshold.valid) {
        	mCo2Value = threshold.threshold_max;
		}
    }

    private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener, String title) {
        UIHelper.showDefualtDialog(this, attach, listener, title);
    }

    /**
     * 显示数据选择对话框
     */
    private void showValuePickDialog(final ArrayList<String> itemStrList, int index, final int keyCmd) {

        List<CustomWheelViewHelper.CustomWheelItem> itemsList = new ArrayList<>();
        // A single wheel (index 0) with the given position preselected.
        CustomWheelViewHelper.CustomWheelItem wheelItem = CustomWheelViewHelper.buildWheelItem()
                .addDataSource(itemStrList)
                .currentValue(index)
                .wheelIndex(0);
        itemsList.add(wheelItem);

        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener l = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... curValue) {
                // Only a three-value result is accepted; the first value is the selected label,
                // and indexOf maps it back to its position in this wheel's list.
                if (curValue == null || curValue.length != 3) {
                    return;
                }
                // Without permission 2901 nothing is sent and the list is refreshed at once, so
                // the rows keep showing the unchanged values.
                if (PermissionManager.checkPermission(2901)) {
                    int value = itemStrList.indexOf(curValue[0]);
                    cmdHandler.onHappened(keyCmd, value);
                }else{
                    cmdHandler.doRefreshNow();
                }
            }
        };

        CustomWheelViewHelper.showCustomWheelDialog(this, getListItemTitle(keyCmd), itemsList, l);
    }

    private void showWheel(int minValue, int maxValue, int div, int value, final int keyCmd) {
        // Stays 0 when the current value is not on the list, so the first entry is then
        // preselected.
        int index = 0;
        // round the current value down to a multiple of div
        value = (value / div) * div;
        ArrayList<String> itemStrList = new ArrayList<>();
        for (int i = minValue; i <= maxValue; i += div) {
            itemStrList.add(i+getListItemUnit(keyCmd));
            // For step-1 lists the position is i - minValue; for CO2 (step 100, minimum 0) a limit
            // of 1050 rounds to 1000 and lands at position 10.
            if (i == value) {
                index = ((i / div) - minValue);
            }
        }
        // An empty list means minValue exceeded maxValue, for example a stored low limit above the
        // high one; no dialog is shown then.
        if (itemStrList.size() == 0) {
            Log.Activity.e("wheel minvalue > maxvalue");
            return;
        }
        showValuePickDialog(itemStrList, index, keyCmd);
    }
}
