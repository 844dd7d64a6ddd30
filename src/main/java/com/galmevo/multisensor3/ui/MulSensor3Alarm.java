/*
 * Builds the push-notification text for a three-in-one sensor alarm by mapping its alarm type code
 * to a string template and filling in the device nickname.
 */
package com.galmevo.multisensor3.ui;

import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.multisensor3.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class MulSensor3Alarm {
	/**三合一传感器 Gas 报警*/
	private static final int MUL_SENSOR_GAS_ALARM		= 100;
	/**三合一传感器 Smoke 报警*/
	private static final int MUL_SENSOR_SMOKE_ALARM		= 101;
	/**三合一传感器 CO 报警*/
	private static final int MUL_SENSOR_CO_ALARM		= 102;
	/**三合一传感器报警，显示为其他情况*/
	private static final int MUL_SENSOR_MORE_LARM		= 103;
	/**三合一传感器 Gas 故障*/
	private static final int MUL_SENSOR_GAS_FAULT		= 104;
	/**三合一传感器 Smoke 故障*/
	private static final int MUL_SENSOR_SMOKE_FAULT		= 105;
	/**三合一传感器 CO 故障*/
	private static final int MUL_SENSOR_CO_FAULT		= 106;
	/**三合一传感器故障，显示为其他情况*/
	private static final int MUL_SENSOR_MORE_FAULT		= 107;

	public static String get3In1AlarmString(String devNickName, ClibMcbCommAlarmInfo almInfo) {

		// A null nickname or null alarm info yields null rather than text.
		if (almInfo == null || devNickName == null) {
			return null;
		}

		String content = null;
		// Codes 100–107 cover each sensor's alarm and fault, plus one generic alarm and one
		// generic fault. Any other code leaves content null, so the method returns null and
		// callers must handle it.
		switch (almInfo.mType) {
			case MUL_SENSOR_GAS_ALARM:
				content = ThemeManager.getString(R.string.mul3_push_detect_gas);
				break;
			case MUL_SENSOR_SMOKE_ALARM:
				content = ThemeManager.getString(R.string.mul3_push_detect_smoke);
				break;
			case MUL_SENSOR_CO_ALARM:
				content = ThemeManager.getString(R.string.mul3_push_detect_co);
				break;
			case MUL_SENSOR_MORE_LARM:
				content = ThemeManager.getString(R.string.mul3_push_sensor_alarm);
				break;
			case MUL_SENSOR_GAS_FAULT:
				content = ThemeManager.getString(R.string.mul3_push_fault_on_gas);
				break;
			case MUL_SENSOR_SMOKE_FAULT:
				content = ThemeManager.getString(R.string.mul3_push_fault_on_smoke);
				break;
			case MUL_SENSOR_CO_FAULT:
				content = ThemeManager.getString(R.string.mul3_push_fault_on_co);
				break;
			case MUL_SENSOR_MORE_FAULT:
				content = ThemeManager.getString(R.string.mul3_push_sensor_fault);
				break;
			default:
				break;
		}

		// The chosen template is filled with the nickname through SysUtils.Text.format.
		return content == null ? null : SysUtils.Text.format(content, devNickName);
	}

}
