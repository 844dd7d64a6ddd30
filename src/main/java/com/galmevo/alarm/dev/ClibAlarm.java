/*
 * Turns the three kinds of alarm records a device reports into display text. Each public method
 * switches on the record's type code (and, for detect records, also its value) to pick a string
 * resource, fetches that template through ThemeManager, and fills its %s placeholder with sn
 * through SysUtils.Text.format. The byte constants are the type and value codes the switches
 * compare against. The methods share no state and can be called in any order. A null argument, an
 * unmatched code or a missing template all give null.
 */
package com.galmevo.alarm.dev;

import android.support.annotation.Nullable;

import com.galmevo.alarm.R;
import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.data.ClibMcbDetectAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

public final class ClibAlarm {
    // info_type
    /*
     * Security monitoring MCB_ALARM_INFO
     */
    public static final byte SF_ALARM_INFO_DOOR = 0;
    public static final byte SF_ALARM_INFO_VIBRATE = 1;
    public static final byte SF_ALARM_INFO_FORCE_OPEN = 2;
    public static final byte SF_ALARM_INFO_BODY_CHECK = 3;
    public static final byte SF_ALARM_INFO_LOW_POWER = 4;

    public static final byte SF_VALUE_FALSE = 0;
    public static final byte SF_VALUE_TRUE = 1;

    // info_type
    /*
     * Security monitoring MCB_DETECT_INFO
     */
    public static final byte SF_DETECT_INFO_ALARM = 0;
    public static final byte SF_DETECT_INFO_POWER = 1;
    public static final byte SF_DETECT_INFO_NOTIF = 2;

    // value
    /*
     * Security monitoring MCB_DETECT_INFO, SF_DETECT_INFO_ALARM
     */
    public static final byte SF_DETECT_INFO_ALARM_SAFE = 0;
    public static final byte SF_DETECT_INFO_ALARM_ALARM = 1;

    // value
    /*
     * Security monitoring MCB_DETECT_INFO, SF_DETECT_INFO_POWER
     */
    public static final byte SF_DETECT_INFO_POWER_LOW = 1;
    /**
     * POWER_LOW is 1 and POWER_FULL is 0, the reverse of the ALARM pair's order;
     * getDetectAlarmString compares only against these names, so changing a value changes which
     * text a reported value gets.
     */
    public static final byte SF_DETECT_INFO_POWER_FULL = 0;

    // value
    /*
     * Security monitoring MCB_DETECT_INFO, SF_DETECT_INFO_NOTIF
     */
    public static final byte SF_DETECT_INFO_NOTIF_SOME = 0;
    /**
     * NOTIF_NONE is 1 and NOTIF_SOME is 0; a NOTIF record carrying any other value gets no text.
     */
    public static final byte SF_DETECT_INFO_NOTIF_NONE = 1;

    /**
     * 根据传感告警/机械锁告警的类型获取告警显示文本，文本中的占位符%s由sn填充
     * @param sn        填入文本的内容
     * @param alarmInfo 告警信息
     */
    public static @Nullable String getAlarmString(String sn, ClibMcbAlarmInfo alarmInfo) {
        // Either argument being null returns null before any lookup, so callers must treat null as
        // a normal result, not only for unknown types.
        if (alarmInfo == null || sn == null) {
            return null;
        }
        // strId 0 marks "no match": Android never assigns 0 as a resource ID, so the template
        // lookup below is skipped for it.
        int strId = 0;
        String result = null;
        // There is no default case, so an info type outside 0 to 4 leaves strId at 0 and the
        // method returns null.
        switch (alarmInfo.mInfoType) {
            case ClibAlarm.SF_ALARM_INFO_DOOR:
                // Only value 1 gives the open-door text; 0 or any other value gives the close-door
                // text, so a door record always yields one of the two.
                strId = alarmInfo.mValue == 1 ?
                        R.string.aicm_com_alarm_open_door : R.string.aicm_com_alarm_close_door;
                break;
            case ClibAlarm.SF_ALARM_INFO_BODY_CHECK:
                strId = R.string.aicm_com_info_body;
                break;
            case ClibAlarm.SF_ALARM_INFO_FORCE_OPEN:
                strId = R.string.aicm_com_alarm_force_open_lock;
                break;
            case ClibAlarm.SF_ALARM_INFO_VIBRATE:
                strId = R.string.aicm_com_alarm_unexpect_vibrate;
                break;
            case ClibAlarm.SF_ALARM_INFO_LOW_POWER:
                strId = R.string.aicm_com_alarm_low_power;
                break;
        }
        // 未知类型没有对应文本
        String template = strId != 0 ? ThemeManager.getString(strId) : null;
        if (template != null) {
            // The sn replaces the template's %s placeholder; if ThemeManager returns null for the
            // ID, result stays null.
            result = SysUtils.Text.format(template, sn);
        }
        return result;
    }

    /**
     * 根据传感输入类告警的类型获取告警显示文本，文本中的占位符%s由sn填充
     * @param sn        填入文本的内容
     * @param commAlarmInfo 告警信息
     */
    public static @Nullable String getCommAlarmString(String sn, ClibMcbCommAlarmInfo commAlarmInfo) {
        if (commAlarmInfo == null || sn == null) {
            return null;
        }
        int strId = 0;
        String result = null;
        // mType is matched against raw numbers rather than the SF_ constants: 14 gives the generic
        // alarm text, 9 force-open, 8 vibration, 11 open door, 12 close door and 10 low power,
        // while any other code returns null. Several of these texts are shared with
        // getAlarmString.
        switch (commAlarmInfo.mType) {
            case 14:
                strId = R.string.aicm_com_alarm;
                break;
            case 9:
                strId = R.string.aicm_com_alarm_force_open_lock;
                break;
            case 8:
                strId = R.string.aicm_com_alarm_unexpect_vibrate;
                break;
            case 11:
                strId = R.string.aicm_com_alarm_open_door;
                break;
            case 12:
                strId = R.string.aicm_com_alarm_close_door;
                break;
            case 10:
                strId = R.string.aicm_com_alarm_low_power;
                break;
        }
        // 未知类型没有对应文本
        String template = strId != 0 ? ThemeManager.getString(strId) : null;
        if (template != null) {
            result = SysUtils.Text.format(template, sn);
        }
        return result;
    }

    /**
     * 根据探测类告警的类型获取告警显示文本，文本中的占位符%s由sn填充
     * @param sn        填入文本的内容
     * @param detectAlarmInfo 告警信息
     */
    public static @Nullable String getDetectAlarmString(String sn, ClibMcbDetectAlarmInfo detectAlarmInfo) {
        if (detectAlarmInfo == null || sn == null) {
            return null;
        }
        int strId = 0;
        String result = null;
        // Both info type and value must match. For example, type SF_DETECT_INFO_POWER with value 1
        // gives the low-power text and value 0 the full-power text, while value 2 leaves strId at
        // 0, so the method returns null.
        switch (detectAlarmInfo.mInfoType) {
            case ClibAlarm.SF_DETECT_INFO_ALARM:
                if (detectAlarmInfo.mValue == ClibAlarm.SF_DETECT_INFO_ALARM_ALARM) {
                    strId = R.string.aicm_com_alarm;
                } else if (detectAlarmInfo.mValue == ClibAlarm.SF_DETECT_INFO_ALARM_SAFE) {
                    strId = R.string.aicm_com_safe;
                }
                break;
            case ClibAlarm.SF_DETECT_INFO_NOTIF:
                if (detectAlarmInfo.mValue == ClibAlarm.SF_DETECT_INFO_NOTIF_NONE) {
                    strId = R.string.aicm_com_notify_none;
                } else if (detectAlarmInfo.mValue == ClibAlarm.SF_DETECT_INFO_NOTIF_SOME) {
                    strId = R.string.aicm_com_notify_some;
                }
                break;
            case ClibAlarm.SF_DETECT_INFO_POWER:
                if (detectAlarmInfo.mValue == ClibAlarm.SF_DETECT_INFO_POWER_LOW) {
                    strId = R.string.aicm_com_alarm_low_power;
                } else if (detectAlarmInfo.mValue == ClibAlarm.SF_DETECT_INFO_POWER_FULL) {
                    strId = R.string.aicm_com_alarm_full_power;
                }
                break;
        }
        // 未知类型或取值没有对应文本
        String template = strId != 0 ? ThemeManager.getString(strId) : null;
        if (template != null) {
            result = SysUtils.Text.format(template, sn);
        }
        return result;
    }
}
