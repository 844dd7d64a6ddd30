/*
 * Turns a generic alarm from a lock slave into a display string. The alarm type picks a themed
 * message; for unlock, "XX" is replaced with the user name decoded from the alarm value. Any
 * chosen message is then formatted with the device's display name. Null inputs or an unhandled
 * type yield null.
 */
package com.galmevo.hmlock.impl;

import android.support.annotation.Nullable;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @Description: 门锁告警解析器
 */
public class HmLockAlarmParser {
    /**
     * 获取设备告警信息
     *
     * @param lockSlave 从锁对象
     * @param info      通用告警参数
     * @return 通用告警信息描述
     */
    @Nullable
    public static String getCommAlarmString(McbHmLockSlave lockSlave, ClibMcbCommAlarmInfo info) {
        String commString = null;
        // Both inputs are required; a missing one gives null rather than a partial message.
        if (info == null || lockSlave == null) {
            return null;
        }
        switch (info.mType) {
            case 11:
                // 开锁
                String userName = McbHmLockSlave.parseUserName(lockSlave, (byte) info.mValue);
                commString = ThemeManager.getString(R.string.hmck_alarm_msg_open_lock).replace("XX", userName);
                break;
            case 9:
                // 强行开锁
                commString = ThemeManager.getString(R.string.aicm_com_alarm_force_open_lock);
                break;
            case 10:
                // 低电
                commString = ThemeManager.getString(R.string.aicm_com_alarm_low_power);
                break;
            // Any other type leaves commString null, so formatting below is skipped and null is
            // returned.
            default:
                break;
        }

        if (commString != null) {
            // This runs after the XX substitution, with the device's show name passed as the
            // format argument.
            commString = SysUtils.Text.format(commString, UiUtils.Dev.getDevShowName(lockSlave));
        }
        return commString;
    }
}
