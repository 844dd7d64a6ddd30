/*
 * Builds one settings page for a multi-sensor RF device. The page offers on/off switches for
 * dangerous and harmful gas alarms, plus threshold pickers for harmful gases and noise. The title
 * passed in the launching extras decides which of four item lists onProvideItems builds, and every
 * build first reloads mInfo from mHandle so the rows mirror the device's current state. Switch
 * changes and threshold choices go through cmdHandler.onHappened with a CTRL_KEY value, and
 * doSendCmd turns that key into the matching RFSensor6in1Dev setter call, refreshing after
 * threshold writes. The five m*Exsensible flags carry each threshold row's open or closed state
 * from one rebuild to the next.
 */
package com.galmevo.rf.sensor6in1;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.RFMultiSensorInfo;
import com.ixnezo.common.CustomWheelViewHelper;
import com.ixnezo.devtype.RFSensor6in1Dev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.BaseSmartSettingsActivity;
import com.galmevo.airplug.smartsettings.SmartSettingsItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Settings screen whose rows come from onProvideItems and whose writes go out in doSendCmd. Rows
 * appear only when device info loads, and each harmful gas row appears only when the device
 * reports its type as supported.
 */
public class Sensor6in1SettingActivity2 extends BaseSmartSettingsActivity {
    /**
     * Command keys shared by the row listeners, the wheel dialog and doSendCmd. Keys 1 to 7 carry
     * "true"/"false" switch text; keys 8 to 12 carry a threshold as plain numeric text with no
     * unit.
     */
    private static final int CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE = 1;
    private static final int CTRL_KEY_DANGEROUS_SMOKE_ENABLE = 2;
    private static final int CTRL_KEY_DANGEROUS_CO_ENABLE = 3;
    private static final int CTRL_KEY_HARMFUL_CH2O_ENABLE = 4;
    private static final int CTRL_KEY_HARMFUL_CO2_ENABLE = 5;
    private static final int CTRL_KEY_HARMFUL_TVOC_ENABLE = 6;
    private static final int CTRL_KEY_HARMFUL_PM25_ENABLE = 7;
    private static final int CTRL_KEY_HARMFUL_CH2O_VALVE = 8;
    private static final int CTRL_KEY_HARMFUL_CO2_VALVE = 9;
    private static final int CTRL_KEY_HARMFUL_TVOC_VALVE = 10;
    private static final int CTRL_KEY_HARMFUL_PM25_VALVE = 11;
    private static final int CTRL_KEY_NOISE_VALVE = 12;
    /** Parent activity title */
    private @NonNull String mTitle = "";
    /**
     * Device snapshot fetched from mHandle in initDevInfo and replaced on every item rebuild.
     * Every RFSensor6in1Dev getter and setter in this class reads it, and initDevInfo makes sure
     * it is non-null before any row is built.
     */
    private RFMultiSensorInfo mInfo;
    /**
     * Expanded state of each threshold row, kept in fields because the item list is rebuilt from
     * scratch on each refresh. It is set when the user opens or closes a row and cleared once a
     * value is sent.
     */
    private boolean mCh2oExsensible = false;
    private boolean mCo2Exsensible = false;
    private boolean mTvocExsensible = false;
    private boolean mPm25Exsensible = false;
    private boolean mNoiseExsensible = false;

    /**
     * Each sensor has a default threshold plus a min, max and step that feed getCustomValveList.
     * The default is compared with the device value to decide which child row is checked.
     */
    private static final float DF_CH2O_VALVE = 0.06f;       // 甲醛默认值
    private static final float DF_CH2O_VALVE_MIN = 0.01f;   // 甲醛取值范围 [0.01 - 0.2]
    private static final float DF_CH2O_VALVE_MAX = 0.2f;
    private static final float DF_CH2O_VALVE_SPACE = 0.01f;
    /**
     * CO2 gives (4000 - 350) / 50 = 73 steps, so the wheel holds 74 whole-number entries from 350
     * to 4000; the default equals the first entry.
     */
    private static final int DF_CO2_VALVE = 350;            // 二氧化碳默认值
    private static final float DF_CO2_VALVE_MIN = 350;      // 二氧化碳取值范围 [350 ~ 4000]
    private static final float DF_CO2_VALVE_MAX = 4000;
    private static final float DF_CO2_VALVE_SPACE = 50f;
    private static final float DF_TVOC_VALVE = 0.6f;        // tvoc默认值
    private static final float DF_TVOC_VALVE_MIN = 0.2f;    // tvoc取值范围 [0.2 ~ 10.0]
    private static final float DF_TVOC_VALVE_MAX = 10f;
    private static final float DF_TVOC_VALVE_SPACE = 0.2f;
    /**
     * PM2.5 steps by 10 from 10 to 300, which is 29 steps and 30 entries.
     */
    private static final int DF_PM25_VALVE = 35;            // pm2.5默认值
    private static final float DF_PM25_VALVE_MIN = 10f;     // pm2.5取值范围 [10 ~ 300]
    private static final float DF_PM25_VALVE_MAX = 300f;
    private static final float DF_PM25_VALVE_SPACE = 10f;
    /**
     * Noise steps by 1 from 30 to 130, which is 100 steps and 101 whole-number entries.
     */
    private static final int DF_NOIS_VALVE = 50;            // 噪声默认值
    private static final float DF_NOISE_VALVE_MIN = 30f;    // 噪声取值范围 [30 ~ 130]
    private static final float DF_NOISE_VALVE_MAX = 130f;
    private static final float DF_NOISE_VALVE_SPACE = 1f;

    /**
     * 获取自定义阈值列表
     */
    private List<String> getCustomValveList(float minValve, float maxValve,
                                            float intervalValve, boolean bInteger) {
        // Produces the display texts for one wheel column, from minValve up to maxValve inclusive.
        List<String> valueList = new ArrayList<>();
        // count is the number of steps, and ceil rounds a fractional quotient up. The loop runs
        // count + 1 times to include both ends: PM2.5 gives ceil(290 / 10) = 29, so i runs from 0
        // to 29 and yields 10, 20, ..., 300.
        int count = (int) Math.ceil((maxValve - minValve) / intervalValve);
        for (int i = 0; i <= count; i++) {
            // bInteger forces whole-number text through Math.round. Otherwise, a value within
            // 0.000001 of a whole number is also printed without decimals, and every other value
            // gets two decimals: 0.01 becomes "0.01" and 0.6 becomes "0.60".
            if (bInteger || Math.abs(minValve - (int) minValve) < 0.000001f) {
                valueList.add(String.valueOf(Math.round(minValve)));
            } else {
                // Locale.CHINA fixes '.' as the decimal separator whatever the device locale, so
                // findValueIndex and doSendCmd can parse the text back with Float.valueOf.
                valueList.add(String.format(Locale.CHINA, "%.2f", minValve));
            }
            // Each value comes from adding the step to the previous one, so float rounding
            // accumulates along the list; the two-decimal format hides it in the printed text.
            minValve += intervalValve;
        }
        return valueList;
    }

    /**
     * Returns the text before the first space, which strips a unit suffix: "1000 ppm" gives
     * "1000". An empty string, text without a space, or text that starts with a space all yield
     * "0".
     */
    private String getValue(String value) {
        String ret = "0";
        int end = value.indexOf(" ");
        if (end > 0) {
            ret = value.substring(0, end);
        }
        return ret;
    }

    /**
     * Finds where a threshold text sits in a wheel list, first by exact string match and then by
     * comparing parsed numbers within 0.001. This way "1000.0" still finds "1000" and "0.6" finds
     * "0.60". It returns -1 when nothing matches, or when the text is not a number, in which case
     * the parse error is only printed.
     */
    private int findValueIndex(List<String> valueList, String value) {
        int index = valueList.indexOf(value);
        if (index >= 0) {
            return index;
        }
        try {
            float target = Float.valueOf(value);
            for (int i = 0; i < valueList.size(); i++) {
                // Only the incoming value can fail to parse, since every list entry is numeric
                // text built by getCustomValveList.
                if (Math.abs(Float.valueOf(valueList.get(i)) - target) < 0.001f) {
                    return i;
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    protected boolean isAddCommItems() {
        return false;
    }

    @Override
    protected UIType obtainUIType() {
        return null;
    }

    @Override
    protected void initUIParams(){

    }

    /**
     * @param extraData Activity携带的额外参数
     */
    @Override
    protected void obtainExtrasData(Bundle extraData) {
        // Parent activity title
        mTitle = extraData.getString("title", getString(R.string.rf_6in1_setting_dangerous_gas_alarm));
    }

    /**
     * Receives a key and value forwarded through cmdHandler; the base class implementation runs
     * first, then the key selects one RFSensor6in1Dev setter. A nonzero return code is logged and
     * shown to the user through CLib.showRSErro, and unknown keys do nothing.
     */
    @Override
    protected void doSendCmd(int cmd, Object value, boolean refresh) {
        super.doSendCmd(cmd, value, refresh);

        int err;
        switch (cmd) {
        case CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE:
            // Boolean.valueOf treats only "true" in any letter case as true, so any other text
            // turns the alarm off.
            boolean alarmGas = Boolean.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_DANGEROUS_BURNING_GAS alarmGas = " + alarmGas);

            // The setter gets both the latest snapshot and the device handle; a return of 0 is the
            // only value treated as success.
            err = RFSensor6in1Dev.setAlarmGasEnable(mInfo, mHandle, alarmGas);
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_DANGEROUS_BURNING_GAS ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_DANGEROUS_SMOKE_ENABLE:
            boolean alarmSmoke = Boolean.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_DANGEROUS_SMOKE alarmSmoke = " + alarmSmoke);

            err = RFSensor6in1Dev.setAlarmSmokeEnable(mInfo, mHandle, alarmSmoke);
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_DANGEROUS_SMOKE ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_DANGEROUS_CO_ENABLE:
            boolean alarmCO = Boolean.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_DANGEROUS_CO_ENABLE alarmCO = " + alarmCO);

            err = RFSensor6in1Dev.setAlarmCoEnable(mInfo, mHandle, alarmCO);
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_DANGEROUS_CO_ENABLE ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_HARMFUL_CH2O_ENABLE:
            boolean alarmCh2o = Boolean.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_HARMFUL_CH2O alarmCh2o = " + alarmCh2o);

            err = RFSensor6in1Dev.setAlarmCh2oEnable(mInfo, mHandle, alarmCh2o);
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_HARMFUL_CH2O ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_HARMFUL_CO2_ENABLE:
            boolean alarmCO2 = Boolean.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_HARMFUL_CO2 alarmCo2 = " + alarmCO2);

            err = RFSensor6in1Dev.setAlarmCO2Enable(mInfo, mHandle, alarmCO2);
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_HARMFUL_CO2 ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_HARMFUL_TVOC_ENABLE:
            boolean alarmTvoc = Boolean.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_HARMFUL_TVOC alarmTvoc = " + alarmTvoc);

            err = RFSensor6in1Dev.setAlarmTvocEnable(mInfo, mHandle, alarmTvoc);
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_HARMFUL_TVOC ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_HARMFUL_PM25_ENABLE:
            boolean alarmPm25 = Boolean.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_HARMFUL_PM25 alarmPm25 = " + alarmPm25);

            err = RFSensor6in1Dev.setAlarmPM25Enable(mInfo, mHandle, alarmPm25);
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_HARMFUL_PM25 ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;
            
        case CTRL_KEY_HARMFUL_CH2O_VALVE:
            // Threshold values arrive as plain text, such as "0.08" from the wheel or from
            // getValue, and are parsed to float here.
            float valveCh2o = Float.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_HARMFUL_CH2O_VALVE valveCh2o = " + valveCh2o);

            err = RFSensor6in1Dev.setAlarmCh2oValve(mInfo, mHandle, valveCh2o);
            // Threshold cases request an immediate refresh right after the setter and before err
            // is checked, so the rows are rebuilt whether or not the write succeeded. The switch
            // cases above do not refresh here.
            cmdHandler.doRefreshNow();
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_HARMFUL_CH2O_VALVE ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_HARMFUL_CO2_VALVE:
            float valveCo2 = Float.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_HARMFUL_CO2_VALVE valveCo2 = " + valveCo2);

            err = RFSensor6in1Dev.setAlarmCO2Valve(mInfo, mHandle, valveCo2);
            cmdHandler.doRefreshNow();
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_HARMFUL_CO2_VALVE ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_HARMFUL_TVOC_VALVE:
            float valveTvoc = Float.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_HARMFUL_TVOC_VALVE valveTvoc = " + valveTvoc);

            err = RFSensor6in1Dev.setAlarmTvocValve(mInfo, mHandle, valveTvoc);
            cmdHandler.doRefreshNow();
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_HARMFUL_TVOC_VALVE ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_HARMFUL_PM25_VALVE:
            float valvePm25 = Float.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_HARMFUL_PM25_VALVE valvePm25 = " + valvePm25);

            err = RFSensor6in1Dev.setAlarmPM25Valve(mInfo, mHandle, valvePm25);
            cmdHandler.doRefreshNow();
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_HARMFUL_PM25_VALVE ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        case CTRL_KEY_NOISE_VALVE:
            float valveNoise = Float.valueOf(value.toString());
            Log.Activity.d("DEBUG CTRL_KEY_NOISE_VALVE valveNoise = " + valveNoise);

            // The noise setter takes an int, so the parsed float is truncated: "45" becomes 45.0f
            // and then 45.
            err = RFSensor6in1Dev.setAlarmNoiseValve(mInfo, mHandle, (int) valveNoise);
            cmdHandler.doRefreshNow();
            if (err != 0) {
                Log.Activity.e("DEBUG CTRL_KEY_NOISE_VALVE ret = " + err);
                CLib.showRSErro(getBaseContext(), err);
            }
            break;

        default:
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title bar background color to 0 and paints the base view with the sensor panel
        // drawable.
        setTitleBackgroudColor(0);
        getBaseView().setBackgroundDrawable(
                getResources().getDrawable(R.drawable.shape_sensor_6in1_panel_bg));
    }

    /**
     * 获取可以调整的项
     */
    @Override
    protected ArrayList<SmartSettingsItem> onProvideItems() {
        // Each call starts from an empty list and fills it according to mTitle, but only if device
        // info loads. A title matching none of the four strings, or a failed load, yields no rows.
        ArrayList<SmartSettingsItem> items = new ArrayList<>();
        // 获取设备信息
        if (initDevInfo()) {
            // The page is chosen by comparing the title with localized resource strings, so the
            // launching screen must pass one of these exact strings. obtainExtrasData falls back
            // to the dangerous gas title when no title extra is given.
            if (mTitle.equals(getString(R.string.rf_6in1_setting_dangerous_gas_alarm))) {
                // 危险气体告警
                obtainDangerousGas(items);
            } else if (mTitle.equals(getString(R.string.rf_6in1_setting_harmful_gas_alarm))) {
                // 有害气体告警
                obtainHarmfulGas(items);
            } else if (mTitle.equals(getString(R.string.rf_6in1_setting_harmful_alarm_valve))) {
                // 有害气体告警标准
                obtainHarmfulAlarmValveGas(items);
            } else if (mTitle.equals(getString(R.string.rf_6in1_setting_noise_valve))) {
                // 噪声告警阀值
                obtainNoiseValve(items);
            }

        }
        return items;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The title is re-applied on every resume from the value read in obtainExtrasData.
        setTitle(mTitle);
    }

    private boolean initDevInfo() {
        boolean ret = true;

        // Info is reloaded from mHandle on every rebuild so rows show the latest device state.
        // Either a null result or a false initDefaultSlaveInfo leaves the whole page empty.
        mInfo = RFMultiSensorInfo.getDevInfo(mHandle);
        if (mInfo == null || !initDefaultSlaveInfo()) {
            ret = false;
        }
        return ret;
    }

    /**
     * 危险气体告警开关
     */
    private void obtainDangerousGas(ArrayList<SmartSettingsItem> items) {
        // Three switches are built in fixed order; only the first carries the section header and
        // only the last is marked as the last item.
        boolean alarmBurningGasEnable = RFSensor6in1Dev.isAlarmBurningGasEnable(mInfo);
        SmartSettingsItem<Boolean> alarmBurningGasItem = SmartSettingsItem.buildProSingleChoiceItem(
                getString(R.string.rf_6in1_setting_dangerous_burning_gas_alarm),
                null,
                alarmBurningGasEnable, null, null,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                        // Without permission 3201 no command is sent and a refresh is requested
                        // instead; every switch and threshold listener in this class follows this
                        // pattern.
                        if (!PermissionManager.checkPermission(3201)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }
                        // The key here is the one doSendCmd maps to setAlarmGasEnable; newValue is
                        // turned into text there and parsed back into a boolean.
                        cmdHandler.onHappened(CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE, newValue);
                    }
                });
        alarmBurningGasItem.setTitleMsg(getString(R.string.waring_setting), "", true, false, null);
        items.add(alarmBurningGasItem);

        boolean alarmSmokeEnable = RFSensor6in1Dev.isAlarmSmokeEnable(mInfo);
        items.add(SmartSettingsItem.buildProSingleChoiceItem(
                getString(R.string.rf_6in1_setting_dangerous_smoke_gas_alarm),
                null,
                alarmSmokeEnable, null, null,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                        if (!PermissionManager.checkPermission(3201)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }
                        cmdHandler.onHappened(CTRL_KEY_DANGEROUS_SMOKE_ENABLE, newValue);
                    }
                }));

        boolean alarmCOEnable = RFSensor6in1Dev.isAlarmCoEnable(mInfo);
        SmartSettingsItem<Boolean> alarmCOItem = SmartSettingsItem.buildProSingleChoiceItem(
                getString(R.string.rf_6in1_setting_dangerous_co_alarm),
                null,
                alarmCOEnable, null, null,
                new SmartSettingsItem.OnSelectedListener<Boolean>() {
                    @Override
                    public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                        if (!PermissionManager.checkPermission(3201)) {
                            cmdHandler.doRefreshNow();
                            return;
                        }
                        cmdHandler.onHappened(CTRL_KEY_DANGEROUS_CO_ENABLE, newValue);
                    }
                });
        // Marks the CO switch as the last row of this fixed three-row page.
        alarmCOItem.setLastItem(true);
        items.add(alarmCOItem);
    }

    /**
     * 有害气体告警开关
     */
    private void obtainHarmfulGas(ArrayList<SmartSettingsItem> items) {
        // Each harmful gas switch is added only if isTypeSupport confirms its type code for this
        // device. The same codes gate the matching threshold rows in obtainHarmfulAlarmValveGas.
        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 2)) {
            boolean alarmCh2oEnable = RFSensor6in1Dev.isAlarmCh2oEnable(mInfo);
            items.add(SmartSettingsItem.buildProSingleChoiceItem(
                    getString(R.string.rf_6in1_setting_harmful_ch2o_alarm),
                    null,
                    alarmCh2oEnable, null, null,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                            if (!PermissionManager.checkPermission(3201)) {
                                cmdHandler.doRefreshNow();
                                return;
                            }
                            cmdHandler.onHappened(CTRL_KEY_HARMFUL_CH2O_ENABLE, newValue);
                        }
                    }));
        }

        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 3)) {
            boolean alarmCO2Enable = RFSensor6in1Dev.isAlarmCo2Enable(mInfo);
            items.add(SmartSettingsItem.buildProSingleChoiceItem(
                    getString(R.string.rf_6in1_setting_harmful_co2_alarm),
                    null,
                    alarmCO2Enable, null, null,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                            if (!PermissionManager.checkPermission(3201)) {
                                cmdHandler.doRefreshNow();
                                return;
                            }
                            cmdHandler.onHappened(CTRL_KEY_HARMFUL_CO2_ENABLE, newValue);
                        }
                    }));
        }

        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 1)) {
            boolean alarmTvocEnable = RFSensor6in1Dev.isAlarmTvocEnable(mInfo);
            items.add(SmartSettingsItem.buildProSingleChoiceItem(
                    getString(R.string.rf_6in1_setting_harmful_tvoc_alarm),
                    null,
                    alarmTvocEnable, null, null,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                            if (!PermissionManager.checkPermission(3201)) {
                                cmdHandler.doRefreshNow();
                                return;
                            }
                            cmdHandler.onHappened(CTRL_KEY_HARMFUL_TVOC_ENABLE, newValue);
                        }
                    }));
        }

        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 0)) {
            boolean alarmPM25Enable = RFSensor6in1Dev.isAlarmPm25Enable(mInfo);
            SmartSettingsItem<Boolean> PM25AlarmItem = SmartSettingsItem.buildProSingleChoiceItem(
                    getString(R.string.rf_6in1_setting_harmful_PM25_alarm),
                    null,
                    alarmPM25Enable, null, null,
                    new SmartSettingsItem.OnSelectedListener<Boolean>() {
                        @Override
                        public void onSelected(View v, Boolean oldValue, Boolean newValue) {
                            if (!PermissionManager.checkPermission(3201)) {
                                cmdHandler.doRefreshNow();
                                return;
                            }
                            cmdHandler.onHappened(CTRL_KEY_HARMFUL_PM25_ENABLE, newValue);
                        }
                    });
            // The PM2.5 row marks itself last, and the block below marks the final row again; that
            // second marking also covers devices without PM2.5.
            PM25AlarmItem.setLastItem(true);
            items.add(PM25AlarmItem);
        }

        // Header and last-row marking are applied after all optional rows, so they land on the
        // first and last rows actually present. With no supported type the list stays empty and
        // nothing is marked.
        if (!items.isEmpty()) {
            items.get(0).setTitleMsg(getString(R.string.waring_setting), "", true, false, null);
            items.get(items.size() - 1).setLastItem(true);
        }
    }

    /**
     * 有害气体阀值
     */
    private void obtainHarmfulAlarmValveGas(ArrayList<SmartSettingsItem> items) {
        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 2)) {
            // Exact equality with the default decides the checked child. When equal, the default
            // child is checked and the custom child's text is empty; otherwise the custom child is
            // checked and shows the current value with its unit.
            boolean bDefaultVal = DF_CH2O_VALVE == RFSensor6in1Dev.getCh2oValve(mInfo);  // 是否默认值
            // The unit added here is stripped again by getValue, or is absent from wheel entries,
            // before any value reaches doSendCmd.
            String alarmCh2oValve = RFSensor6in1Dev.getCh2oValve(mInfo) + " mg/m³";     // 当前值
            String alarmCustomCh2oValue = bDefaultVal ? "" : alarmCh2oValve;            // 选项卡定制值显示

            // 子项
            List<SmartSettingsItem> subItems = new ArrayList<>();
            subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                    getString(R.string.rf_6in1_setting_alarm_criterion_default), null,
                    DF_CH2O_VALVE + " mg/m³",
                    bDefaultVal, null));
            subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                    getString(R.string.rf_6in1_setting_alarm_criterion_custom), null,
                    alarmCustomCh2oValue,
                    !bDefaultVal,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, final String oldValue, final String newValue) {
                            Log.Activity.d("oldValue = " + oldValue + ", newValue = " + newValue);
                            // newValue carries the custom child's text, which the dialog uses to
                            // preselect the wheel entry.
                            showCriterionSelectDialog(CTRL_KEY_HARMFUL_CH2O_VALVE, newValue);
                        }
                    }));

            // 总项
            items.add(SmartSettingsItem.buildExtensibleItemExtra(
                    getString(R.string.rf_6in1_setting_harmful_ch2o_alarm_criterion), null,
                    alarmCh2oValve,
                    mCh2oExsensible, subItems, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String oldValue, String newValue) {
                            // An empty oldValue with "true" or "false" as newValue is treated as
                            // opening or closing the row, so only the flag is stored. Any other
                            // pair is treated as a child being chosen, and the number before the
                            // space in oldValue is sent as the new threshold.
                            if (TextUtils.isEmpty(oldValue) && ("true".equalsIgnoreCase(newValue)
                                    || "false".equalsIgnoreCase(newValue))) {
                                mCh2oExsensible = Boolean.valueOf(newValue);
                            } else {
                                if (!PermissionManager.checkPermission(3201)) {
                                    cmdHandler.doRefreshNow();
                                    return;
                                }
                                // A text such as "0.06 mg/m³" is sent as "0.06". The row is then
                                // marked closed so the rebuild after doSendCmd's refresh draws it
                                // collapsed.
                                cmdHandler.onHappened(CTRL_KEY_HARMFUL_CH2O_VALVE, getValue(oldValue));
                                mCh2oExsensible = false;
                            }
                        }
                    }));
        }

        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 3)) {
            List<SmartSettingsItem> subItems = new ArrayList<>();
            // A stored 350 equals DF_CO2_VALVE, so the default child is checked and the custom
            // child is blank. A stored 1000 checks the custom child with its value text, and the
            // wheel then opens on index (1000 - 350) / 50 = 13, whether that text reads "1000" or
            // "1000.0".
            boolean bDefaultVal = DF_CO2_VALVE == RFSensor6in1Dev.getCO2Valve(mInfo);
            String alarmCo2Valve = RFSensor6in1Dev.getCO2Valve(mInfo) + " ppm";
            String alarmCustomCo2Value = bDefaultVal ? "" : alarmCo2Valve;
            subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                    getString(R.string.rf_6in1_setting_alarm_criterion_default), null,
                    DF_CO2_VALVE + " ppm",
                    bDefaultVal, null));
            subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                    getString(R.string.rf_6in1_setting_alarm_criterion_custom), null,
                    alarmCustomCo2Value,
                    !bDefaultVal,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, final String oldValue, final String newValue) {
                            Log.Activity.d("oldValue = " + oldValue + ", newValue = " + newValue);
                            showCriterionSelectDialog(CTRL_KEY_HARMFUL_CO2_VALVE, newValue);
                        }
                    }));

            items.add(SmartSettingsItem.buildExtensibleItemExtra(
                    getString(R.string.rf_6in1_setting_harmful_co2_alarm_criterion), null,
                    alarmCo2Valve,
                    mCo2Exsensible, subItems, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String oldValue, String newValue) {
                            if (TextUtils.isEmpty(oldValue) && ("true".equalsIgnoreCase(newValue)
                                    || "false".equalsIgnoreCase(newValue))) {
                                mCo2Exsensible = Boolean.valueOf(newValue);
                            } else {
                                if (!PermissionManager.checkPermission(3201)) {
                                    cmdHandler.doRefreshNow();
                                    return;
                                }
                                // Same flow as the formaldehyde row: a chosen child's text such as
                                // "350 ppm" is sent as "350", then the row is collapsed.
                                cmdHandler.onHappened(CTRL_KEY_HARMFUL_CO2_VALVE, getValue(oldValue));
                                mCo2Exsensible = false;
                            }
                        }
                    }));
        }

        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 1)) {
            List<SmartSettingsItem> subItems = new ArrayList<>();
            // A stored 0.6 checks the default child. A custom text like "1.2 mg/m³" finds the
            // wheel entry "1.20" through findValueIndex's numeric comparison.
            boolean bDefaultVal = DF_TVOC_VALVE == RFSensor6in1Dev.getTvocValve(mInfo);
            String alarmTvocValve = RFSensor6in1Dev.getTvocValve(mInfo) + " mg/m³";
            String alarmCustomTvocValue = bDefaultVal ? "" : alarmTvocValve;
            subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                    getString(R.string.rf_6in1_setting_alarm_criterion_default), null,
                    DF_TVOC_VALVE + " mg/m³",
                    bDefaultVal, null));
            subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                    getString(R.string.rf_6in1_setting_alarm_criterion_custom), null,
                    alarmCustomTvocValue,
                    !bDefaultVal,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, final String oldValue, final String newValue) {
                            Log.Activity.d("oldValue = " + oldValue + ", newValue = " + newValue);
                            showCriterionSelectDialog(CTRL_KEY_HARMFUL_TVOC_VALVE, newValue);
                        }
                    }));

            items.add(SmartSettingsItem.buildExtensibleItemExtra(
                    getString(R.string.rf_6in1_setting_harmful_tvoc_alarm_criterion), null,
                    alarmTvocValve,
                    mTvocExsensible, subItems, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String oldValue, String newValue) {
                            if (TextUtils.isEmpty(oldValue) && ("true".equalsIgnoreCase(newValue)
                                    || "false".equalsIgnoreCase(newValue))) {
                                mTvocExsensible = Boolean.valueOf(newValue);
                            } else {
                                if (!PermissionManager.checkPermission(3201)) {
                                    cmdHandler.doRefreshNow();
                                    return;
                                }
                                cmdHandler.onHappened(CTRL_KEY_HARMFUL_TVOC_VALVE, getValue(oldValue));
                                mTvocExsensible = false;
                            }
                        }
                    }));
        }

        if (RFSensor6in1Dev.isTypeSupport(mInfo, (byte) 0)) {
            List<SmartSettingsItem> subItems = new ArrayList<>();
            // The PM2.5 row follows the same pattern, with ug/m³ as its unit and 35 as its
            // default.
            boolean bDefaultVal = DF_PM25_VALVE == RFSensor6in1Dev.getPM25Valve(mInfo);
            String alarmPm25Valve = RFSensor6in1Dev.getPM25Valve(mInfo) + " ug/m³";
            String alarmCustomPm25Value = bDefaultVal ? "" : alarmPm25Valve;
            subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                    getString(R.string.rf_6in1_setting_alarm_criterion_default), null,
                    DF_PM25_VALVE + " ug/m³",
                    bDefaultVal, null));
            subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                    getString(R.string.rf_6in1_setting_alarm_criterion_custom), null,
                    alarmCustomPm25Value,
                    !bDefaultVal,
                    new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, final String oldValue, final String newValue) {
                            Log.Activity.d("oldValue = " + oldValue + ", newValue = " + newValue);
                            showCriterionSelectDialog(CTRL_KEY_HARMFUL_PM25_VALVE, newValue);
                        }
                    }));

            items.add(SmartSettingsItem.buildExtensibleItemExtra(
                    getString(R.string.rf_6in1_setting_harmful_PM25_alarm_criterion), null,
                    alarmPm25Valve,
                    mPm25Exsensible, subItems, new SmartSettingsItem.OnSelectedListener<String>() {
                        @Override
                        public void onSelected(View v, String oldValue, String newValue) {
                            if (TextUtils.isEmpty(oldValue) && ("true".equalsIgnoreCase(newValue)
                                    || "false".equalsIgnoreCase(newValue))) {
                                mPm25Exsensible = Boolean.valueOf(newValue);
                            } else {
                                if (!PermissionManager.checkPermission(3201)) {
                                    cmdHandler.doRefreshNow();
                                    return;
                                }
                                cmdHandler.onHappened(CTRL_KEY_HARMFUL_PM25_VALVE, getValue(oldValue));
                                mPm25Exsensible = false;
                            }
                        }
                    }));
        }

        // The criterion settings header goes on whichever threshold row is first, because any of
        // the four rows may be missing.
        if (!items.isEmpty()) {
            items.get(0).setTitleMsg(getString(R.string.rf_6in1_setting_alarm_criterion_setting), "", true, false, null);
            items.get(items.size() - 1).setLastItem(true);
        }
    }

    /**
     * 噪声阀值
     */
    private void obtainNoiseValve(ArrayList<SmartSettingsItem> items) {
        List<SmartSettingsItem> subItems = new ArrayList<>();
        // Unlike the harmful gas pages, the noise row is not gated by isTypeSupport, so this page
        // always has exactly one row once device info loads.
        boolean bDefaultVal = DF_NOIS_VALVE == RFSensor6in1Dev.getNoiseValve(mInfo);
        String alarmNoiseValve = RFSensor6in1Dev.getNoiseValve(mInfo) + " dB";
        String alarmCustomNoiseValue = bDefaultVal ? "" : alarmNoiseValve;
        subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                getString(R.string.rf_6in1_setting_alarm_criterion_default), null,
                DF_NOIS_VALVE + " dB",
                bDefaultVal, null));
        subItems.add(SmartSettingsItem.buildExtensibleChildExtra(
                getString(R.string.rf_6in1_setting_alarm_criterion_custom), null,
                alarmCustomNoiseValue,
                !bDefaultVal,
                new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View v, final String oldValue, final String newValue) {
                        Log.Activity.d("oldValue = " + oldValue + ", newValue = " + newValue);
                        showCriterionSelectDialog(CTRL_KEY_NOISE_VALVE, newValue);
                    }
                }));

        items.add(SmartSettingsItem.buildExtensibleItemExtra(
                getString(R.string.rf_6in1_setting_noise_valve), null,
                alarmNoiseValve,
                mNoiseExsensible, subItems, new SmartSettingsItem.OnSelectedListener<String>() {
                    @Override
                    public void onSelected(View v, String oldValue, String newValue) {
                        if (TextUtils.isEmpty(oldValue) && ("true".equalsIgnoreCase(newValue)
                                || "false".equalsIgnoreCase(newValue))) {
                            mNoiseExsensible = Boolean.valueOf(newValue);
                        } else {
                            if (!PermissionManager.checkPermission(3201)) {
                                cmdHandler.doRefreshNow();
                                return;
                            }
                            // The chosen child's text, for example "50 dB", is sent as "50", and
                            // doSendCmd truncates it to an int.
                            cmdHandler.onHappened(CTRL_KEY_NOISE_VALVE, getValue(oldValue));
                            mNoiseExsensible = false;
                        }
                    }
                }));

        // The single row is both first and last here, so it receives both the header and the
        // last-row flag.
        if (!items.isEmpty()) {
            items.get(0).setTitleMsg(getString(R.string.rf_6in1_setting_alarm_criterion_setting), "", true, false, null);
            items.get(items.size() - 1).setLastItem(true);
        }
    }

    /**
     * Builds the wheel list for the given key from its min, max and step constants. CO2, PM2.5 and
     * noise use whole-number text, while formaldehyde and TVOC use two-decimal text; any other key
     * leaves the list empty.
     */
    private void showCriterionSelectDialog(final int action, String defaultValue) {
        List<String> valueList = new ArrayList<>();
        // 甲醛
        if (CTRL_KEY_HARMFUL_CH2O_VALVE == action) {
            valueList = getCustomValveList(DF_CH2O_VALVE_MIN, DF_CH2O_VALVE_MAX, DF_CH2O_VALVE_SPACE, false);

            // 二氧化碳
        } else if (CTRL_KEY_HARMFUL_CO2_VALVE == action) {
            valueList = getCustomValveList(DF_CO2_VALVE_MIN, DF_CO2_VALVE_MAX, DF_CO2_VALVE_SPACE, true);

            // tvoc
        } else if (CTRL_KEY_HARMFUL_TVOC_VALVE == action) {
            valueList = getCustomValveList(DF_TVOC_VALVE_MIN, DF_TVOC_VALVE_MAX, DF_TVOC_VALVE_SPACE, false);

            // pm2.5
        } else if (CTRL_KEY_HARMFUL_PM25_VALVE == action) {
            valueList = getCustomValveList(DF_PM25_VALVE_MIN, DF_PM25_VALVE_MAX, DF_PM25_VALVE_SPACE, true);

            // 噪声
        } else if (CTRL_KEY_NOISE_VALVE == action) {
            valueList = getCustomValveList(DF_NOISE_VALVE_MIN, DF_NOISE_VALVE_MAX, DF_NOISE_VALVE_SPACE, true);
        }

        List<CustomWheelViewHelper.CustomWheelItem> items = new ArrayList<>();
        // The current text, with its unit stripped, is matched to a list entry by numeric value,
        // so "0.8" selects "0.80". An empty custom value becomes "0", which is in none of the lists.
        int defaultIndex = findValueIndex(valueList, getValue(defaultValue));
        // A single wheel column, index 0, fed with the list and preselected at the found index.
        items.add(CustomWheelViewHelper.buildWheelItem().addDataSource(valueList).wheelIndex(0).currentValue(defaultIndex));

        // Runs when the user confirms the wheel; the chosen entry becomes the new threshold for
        // the key captured in action.
        CustomWheelViewHelper.OnCustomWheelDialogDefaultListener listener = new CustomWheelViewHelper.OnCustomWheelDialogDefaultListener() {
            @Override
            public void onSure(String... value) {
                // Nothing is sent if the dialog returns no values or an empty first value.
                if (value == null || value.length <= 0) {
                    return;
                }

                if (TextUtils.isEmpty(value[0])) {
                    return;
                }

                try {
                    // The row for this key is collapsed before sending, so the refresh that
                    // doSendCmd requests redraws it closed.
                    if (CTRL_KEY_HARMFUL_CH2O_VALVE == action) {
                        mCh2oExsensible = false;
                    } else if (CTRL_KEY_HARMFUL_CO2_VALVE == action) {
                        mCo2Exsensible = false;
                    } else if (CTRL_KEY_HARMFUL_TVOC_VALVE == action) {
                        mTvocExsensible = false;
                    } else if (CTRL_KEY_HARMFUL_PM25_VALVE == action) {
                        mPm25Exsensible = false;
                    } else if (CTRL_KEY_NOISE_VALVE == action) {
                        mNoiseExsensible = false;
                    }

                    // The entry is sent exactly as shown in the wheel, with no unit, so doSendCmd
                    // can parse it directly: for example "1000" for CO2 or "0.08" for
                    // formaldehyde.
                    cmdHandler.onHappened(action, value[0]);
                } catch (Exception e) {
                    // Any exception while sending is only printed, and the chosen value is
                    // dropped.
                    e.printStackTrace();
                }
            }
        };
        // Shows the wheel dialog titled with the custom criterion string; the user's choice comes
        // back through listener.onSure.
        CustomWheelViewHelper.showCustomWheelDialog(this, getString(R.string.rf_6in1_setting_alarm_criterion_custom),
                items, listener);
    }

}
