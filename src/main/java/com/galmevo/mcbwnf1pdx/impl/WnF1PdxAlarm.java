/*
 * Turns a common alarm record into display text naming the device, choosing the message by the
 * alarm's type code. Power-on and power-off alarms also embed how the switch was triggered, using
 * the label lookup in McbWnF1PdxHisRecdParser.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.support.annotation.Nullable;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class WnF1PdxAlarm {
    // 功率计量阈值告警
    private static final int F1_PDX_POWER_THRESHOLD = 128;
    // 负荷检测阈值告警
    private static final int F1_PDX_LOAD_THRESHOLD = 129;
    // 开关开电告警
    private static final int F1_PDX_SWITCH_ON = 130;
    // 开关断电告警
    private static final int F1_PDX_SWITCH_OFF = 131;
    // 电流突变告警
    private static final int F1_PDX_CURRENT_THRESHOLD = 132;

    /**
     * 获得F1PDX智能插座常规告警文字
     * @param devName 设备名称
     * @param commAlarm 告警信息
     * @return 无对应文字时返回null
     */
    @Nullable
    public static String getCommAlarmString(String devName, ClibMcbCommAlarmInfo commAlarm) {
        String alarmStr = null;
        // A null alarm or an empty device name skips the lookup and returns null; so does any type
        // code outside 128 to 132.
        if (commAlarm != null && !SysUtils.Text.isEmpty(devName)) {
            switch (commAlarm.mType) {
                case F1_PDX_POWER_THRESHOLD: // 功率计量阈值告警
                    alarmStr = ThemeManager.getString(R.string.wnf1_alarm_power_threshold, devName);
                    break;
                case F1_PDX_LOAD_THRESHOLD: // 负荷检测阈值告警
                    alarmStr = ThemeManager.getString(R.string.wnf1_alarm_load_threshold, devName);
                    break;
                case F1_PDX_SWITCH_ON: // 开关开电告警
                    // mValue holds the trigger code here; a code without a label, e.g. 7, inserts
                    // an empty string into the message rather than failing.
                    alarmStr = ThemeManager.getString(R.string.wnf1_alarm_power_on,
                            devName, McbWnF1PdxHisRecdParser.getF1PdxOnOffType(commAlarm.mValue));
                    break;
                case F1_PDX_SWITCH_OFF: // 开关断电告警
                    alarmStr = ThemeManager.getString(R.string.wnf1_alarm_power_off,
                            devName, McbWnF1PdxHisRecdParser.getF1PdxOnOffType(commAlarm.mValue));
                    break;
                case F1_PDX_CURRENT_THRESHOLD: // 电流突变告警
                    alarmStr = ThemeManager.getString(R.string.wnf1_alarm_current_threshold, devName);
                    break;
                default:
                    break;
            }
        }

        return alarmStr;
    }
}
