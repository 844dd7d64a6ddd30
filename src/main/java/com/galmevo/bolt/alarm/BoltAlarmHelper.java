/*
 * Turns lock alarm records into display text for a named device. Both methods follow one pattern.
 * A null name or record gives null. The open, close and unlock-timeout codes format a
 * bolt-specific string with the device name. Any other code goes to the generic ClibAlarm text.
 */
package com.galmevo.bolt.alarm;

import android.support.annotation.Nullable;

import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.dev.ClibAlarm;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.wukit.tools.system.SysUtils;

public final class BoltAlarmHelper {

    /**
     * Both methods compare against these codes: mInfoType in the alarm record and mType in the
     * common record.
     */
    public static final int LOCK_ALARM_OPEN_LOCK = 0x14;
    public static final int LOCK_ALARM_CLOSE_LOCK = 0x15;
    private static final int LOCK_ALARM_UNLOCK_TIMEOUT = 0x0D;

    /**
     * 获取锁告警描述
     * @param name 设备名
     * @param mcbAlarmInfo 锁告警信息
     * @return 告警描述
     */
    @Nullable
    public static String getAlarmString(String name, ClibMcbAlarmInfo mcbAlarmInfo) {
        // For example, name "Door" with mInfoType 0x15 picks bolt_alarm_close_lock and formats it
        // with "Door", while mInfoType 0x01 returns ClibAlarm's text unchanged.
        if (mcbAlarmInfo != null && name != null) {
            String format = "";
            // Only codes 0x14, 0x15 and 0x0D are handled here. The fallback text is returned as it
            // is.
            switch (mcbAlarmInfo.mInfoType) {
                case LOCK_ALARM_OPEN_LOCK:
                    format = ThemeManager.getString(R.string.bolt_alarm_open_lock);
                    break;
                case LOCK_ALARM_CLOSE_LOCK:
                    format = ThemeManager.getString(R.string.bolt_alarm_close_lock);
                    break;
                case LOCK_ALARM_UNLOCK_TIMEOUT:
                    format = ThemeManager.getString(R.string.bolt_alarm_unlock_timeout);
                    break;
                default:
                    return ClibAlarm.getAlarmString(name, mcbAlarmInfo);
            }

            // A null format gives null. Otherwise the device
            // name is the only format argument.
            return format != null ? SysUtils.Text.format(format, name) : null;
        }
        // This is reached when either argument is null, and the ClibAlarm fallback is not
        // consulted then.
        return null;
    }

    /**
     * 获取通用告警描述
     * @param name 设备名
     * @param info 告警信息
     * @return 告警描述
     */
    @Nullable
    public static String getCommAlarmString(String name, ClibMcbCommAlarmInfo info) {
        // Uses the same mapping as getAlarmString but reads info.mType and falls back to
        // ClibAlarm.getCommAlarmString, so both kinds of record show identical text for the three
        // lock codes.
        if (info != null && name != null) {
            String format = "";
            switch (info.mType) {
                case LOCK_ALARM_OPEN_LOCK:
                    format = ThemeManager.getString(R.string.bolt_alarm_open_lock);
                    break;
                case LOCK_ALARM_CLOSE_LOCK:
                    format = ThemeManager.getString(R.string.bolt_alarm_close_lock);
                    break;
                case LOCK_ALARM_UNLOCK_TIMEOUT:
                    format = ThemeManager.getString(R.string.bolt_alarm_unlock_timeout);
                    break;
                default:
                    return ClibAlarm.getCommAlarmString(name, info);
            }

            return format != null ? SysUtils.Text.format(format, name) : null;
        }
        return null;
    }
}
