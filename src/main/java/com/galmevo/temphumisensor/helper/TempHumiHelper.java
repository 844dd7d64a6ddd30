/*
 * Turns the alarm type code of a common alarm record into a localized message with the device name
 * formatted in. Low or high temperature, humidity, and their combinations each map to their own
 * string resource.
 */
package com.galmevo.temphumisensor.helper;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.temphumisensor.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class TempHumiHelper {
	/**
	 * The codes run in sequence from 0x10 to 0x17, one for each single or combined alarm
	 * condition.
	 */
	private static final int TEMP_HUM_LOW_TEMP 					= 0x10;
	private static final int TEMP_HUM_HIGH_TEMP 				= 0x11;
	private static final int TEMP_HUM_LOW_HUMI 					= 0x12;
	private static final int TEMP_HUM_LOW_HUMI_AND_LOW_TEMP 	= 0x13;
	private static final int TEMP_HUM_LOW_HUMI_AND_HIGH_TEMP 	= 0x14;
	private static final int TEMP_HUM_HIGH_HUMI 				= 0x15;
	private static final int TEMP_HUM_HIGH_HUMI_AND_LOW_TEMP 	= 0x16;
	private static final int TEMP_HUM_HIGH_HUMI_AND_HIGH_TEMP 	= 0x17;

	/**
	 * alarmInfo must be non-null because mType is read directly; TempHumiSlave checks it before
	 * calling.
	 */
	public static String parseAlarmMsg(String devName, ClibMcbCommAlarmInfo alarmInfo) {
		// Stays empty for any type outside 0x10 to 0x17, for example 0x18.
		String message = "";
        if (alarmInfo.mType == TEMP_HUM_LOW_TEMP) {
            // Each branch looks up the theme string and passes devName as its format argument.
            message = SysUtils.Text.format(ThemeManager.getString(R.string.tmhm_low_temp), devName);
        } else if (alarmInfo.mType == TEMP_HUM_HIGH_TEMP) {
            message = SysUtils.Text.format(ThemeManager.getString(R.string.tmhm_high_temp), devName);
        } else if (alarmInfo.mType == TEMP_HUM_LOW_HUMI) {
            message = SysUtils.Text.format(ThemeManager.getString(R.string.tmhm_low_humi), devName);
        } else if (alarmInfo.mType == TEMP_HUM_LOW_HUMI_AND_LOW_TEMP) {
            message = SysUtils.Text.format(ThemeManager.getString(R.string.tmhm_low_humi_and_low_temp), devName);
        } else if (alarmInfo.mType == TEMP_HUM_LOW_HUMI_AND_HIGH_TEMP) {
            message = SysUtils.Text.format(ThemeManager.getString(R.string.tmhm_low_humi_and_high_temp), devName);
        } else if (alarmInfo.mType == TEMP_HUM_HIGH_HUMI) {
            message = SysUtils.Text.format(ThemeManager.getString(R.string.tmhm_high_humi), devName);
        } else if (alarmInfo.mType == TEMP_HUM_HIGH_HUMI_AND_LOW_TEMP) {
            message = SysUtils.Text.format(ThemeManager.getString(R.string.tmhm_high_humi_and_low_temp), devName);
        } else if (alarmInfo.mType == TEMP_HUM_HIGH_HUMI_AND_HIGH_TEMP) {
            message = SysUtils.Text.format(ThemeManager.getString(R.string.tmhm_high_humi_and_high_temp), devName);
        }
        return message;
	}
}
