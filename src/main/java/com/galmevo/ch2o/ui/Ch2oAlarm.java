/*
 * Maps an alarm's numeric type to a localized message template and inserts the given reading into
 * it. It returns null when either input is null or when the type has no message.
 */
package com.galmevo.ch2o.ui;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * <p> 甲醛告警信息 </p>
 */
public class Ch2oAlarm {

    private static final int CH2O_ALARM_EXCEED                      = 29;
    private static final int CH2O_ALARM_SAFE                        = 30;

    /** 获取告警信息，已经做翻译 */
    public static String getCh2oAlarmString(String value, ClibMcbCommAlarmInfo alarmInfo) {
        if (alarmInfo == null || value == null) {
            return null;
        }
        String alarmStr = null;
        switch (alarmInfo.mType) {
            case 10:    // 低电量
                alarmStr = ThemeManager.getString(R.string.aicm_com_alarm_low_power);
                break;
            case CH2O_ALARM_EXCEED:
                alarmStr = ThemeManager.getString(R.string.ch2o_alarm_exceed);
                break;
            case CH2O_ALARM_SAFE:
                alarmStr = ThemeManager.getString(R.string.ch2o_alarm_safe);
                break;
            default:
                break;
        }

        // Types without a case leave alarmStr null, so the result is null rather than a blank
        // message. Otherwise the value is put into the template by SysUtils.Text.format.
        return alarmStr != null ? SysUtils.Text.format(alarmStr, value) : null;
    }
}
