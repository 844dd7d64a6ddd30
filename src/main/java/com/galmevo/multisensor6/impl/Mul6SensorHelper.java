/*
 * Builds the push-notification text for a six-in-one sensor alarm. The alarm's mType, a code from
 * 9 to 21 that is numbered separately from the history codes, selects a string resource, and the
 * device name is then formatted into that text. A code with no matching case gives an empty
 * pattern.
 */
package com.galmevo.multisensor6.impl;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor6.R;
import com.galmevo.wukit.tools.system.SysUtils;

public final class Mul6SensorHelper {
    private static final int SENSOR_6IN1_INDUCTION = 9;         // 人体感应
    /**
     * parseAlarmMsg has no case for this code, so a temperature and humidity alarm produces an
     * empty pattern.
     */
    private static final int SENSOR_6IN1_TEMP_HUM = 10;         // 温湿度
    private static final int SENSOR_6IN1_WATER = 11;            // 水浸
    private static final int SENSOR_6IN1_VIBRATE = 12;          // 震动
    private static final int SENSOR_6IN1_CH2O = 13;             // 甲醛
    private static final int SENSOR_6IN1_PM25 = 14;             // PM2.5
    private static final int SENSOR_6IN1_CO2 = 15;              // 二氧化碳
    private static final int SENSOR_6IN1_TVOC = 16;             // TVOC
    private static final int SENSOR_6IN1_NOISE = 17;            // 噪声

    private static final int SENSOR_6IN1_LOW_BATTERY = 18;      // 低电量
    private static final int SENSOR_6IN1_BURNING_GAS = 19;      // 可燃气体
    private static final int SENSOR_6IN1_SMOKE = 20;            // 烟雾
    private static final int SENSOR_6IN1_CO = 21;               // 一氧化碳

    /**
     * 生成消息推送报警描述
     */
    public static String parseAlarmMsg(String devName, @NonNull ClibMcbCommAlarmInfo alarmInfo) {
        // Zero means no resource was matched, which happens for code 10 and any value outside 9 to
        // 21, since the switch has no default branch.
        int strRes = 0;
        switch (alarmInfo.mType) {
            case SENSOR_6IN1_INDUCTION:// 人体感应
                strRes = R.string.mul6_push_alarm_induction;
                break;

            case SENSOR_6IN1_VIBRATE: // 震动
                strRes = R.string.mul6_push_alarm_vibrate;
                break;

            case SENSOR_6IN1_WATER: // 水浸
                strRes = R.string.mul6_push_alarm_water;
                break;

            case SENSOR_6IN1_CH2O: // 甲醛
                strRes = R.string.mul6_push_alarm_ch2o;
                break;

            case SENSOR_6IN1_PM25: // PM2.5
                strRes = R.string.mul6_push_alarm_pm25;
                break;

            case SENSOR_6IN1_CO2: // 二氧化碳
                strRes = R.string.mul6_push_alarm_co2;
                break;

            case SENSOR_6IN1_TVOC: // TVOC
                strRes = R.string.mul6_push_alarm_tvoc;
                break;

            case SENSOR_6IN1_BURNING_GAS: // 可燃气体
                strRes = R.string.mul6_push_alarm_burning_gas;
                break;

            case SENSOR_6IN1_SMOKE: // 烟雾
                strRes = R.string.mul6_push_alarm_smoke;
                break;

            case SENSOR_6IN1_NOISE: // 噪声
                strRes = R.string.mul6_push_alarm_noise;
                break;

            case SENSOR_6IN1_LOW_BATTERY: // 低电量
                strRes = R.string.mul6_push_alarm_low_battery;
                break;

            case SENSOR_6IN1_CO: // 一氧化碳
                strRes = R.string.mul6_push_alarm_co;
                break;
        }

        String desc = (0 != strRes) ? ThemeManager.getString(strRes) : "";
        // stringNotNull is applied to devName before formatting, so a null device name is never
        // passed to format.
        return SysUtils.Text.format(desc , SysUtils.Text.stringNotNull(devName));
    }
}
