/*
 * Turns a multi-function sensor's common alarm info into a localized push message naming the
 * device. The alarm type code picks a string resource through ThemeManager, and that text is used
 * as the format pattern with the device name as its only argument; McbMul4Slave calls this when it
 * builds alarm notifications.
 */
package com.galmevo.mul4.dev;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mul4.R;

/**
 * 宏博多功能传感器报警信息帮助类
 *
 */
public final class McbMul4AlarmHelper {
    /**
     * Compared against ClibMcbCommAlarmInfo.mType; this generic alarm code follows the six
     * specific codes, 108 to 113.
     */
    public static final int JD4IN1_PUSH_ALARM = 114; // 宏博多功能.报警

    public static final int JD4IN1_PUSH_ALARM_CO2 = 108; // 宏博多功能.二氧化碳超标
    public static final int JD4IN1_PUSH_ALARM_NOISE = 109; // 宏博多功能.噪音告警
    public static final int JD4IN1_PUSH_ALARM_TEMP_LOW = 110; // 宏博多功能.低温告警
    public static final int JD4IN1_PUSH_ALARM_TEMP_HIGH = 111; // 宏博多功能.高温告警
    public static final int JD4IN1_PUSH_ALARM_WET_LOW = 112; // 宏博多功能.低湿告警
    public static final int JD4IN1_PUSH_ALARM_WET_HIGH = 113; // 宏博多功能.高湿告警

    /** 获取宏博多功能传感器通用报警信息 */
    public static String getJd4in1AlarmMsg(String devName,
            @NonNull ClibMcbCommAlarmInfo info) {
        // Stays empty for an unrecognized type, so the format below yields an empty result.
        String msg = "";
        switch (info.mType) {
            case JD4IN1_PUSH_ALARM_CO2: // 二氧化碳超标
                msg = ThemeManager.getString(R.string.mul4_push_alarm_co2);
                break;

            case JD4IN1_PUSH_ALARM_NOISE: // 噪音告警
                msg = ThemeManager.getString(R.string.mul4_push_alarm_noise);
                break;

            case JD4IN1_PUSH_ALARM_TEMP_LOW: // 低温告警
                msg = ThemeManager.getString(R.string.mul4_push_alarm_temp_low);
                break;

            case JD4IN1_PUSH_ALARM_TEMP_HIGH: // 高温告警
                msg = ThemeManager.getString(R.string.mul4_push_alarm_temp_high);
                break;

            case JD4IN1_PUSH_ALARM_WET_LOW: // 低湿告警
                msg = ThemeManager.getString(R.string.mul4_push_alarm_wet_low);
                break;

            case JD4IN1_PUSH_ALARM_WET_HIGH: // 高湿告警
                msg = ThemeManager.getString(R.string.mul4_push_alarm_wet_high);
                break;

            case JD4IN1_PUSH_ALARM: // 报警
                msg = ThemeManager.getString(R.string.mul4_push_alarm);
                break;

            default:
                break;
        }


        // The resource text is the format pattern; if it has no placeholder, the device name is
        // ignored, since String.format drops extra arguments.
        return String.format(msg, devName);
    }
}
