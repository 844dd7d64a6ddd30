package com.ixnezo.clib;

import com.galmevo.airplug.R;

/**
 * An appliance that a device drives or watches.
 */
public class Equipment {
	/** The picture of an alarm raised by an appliance of type alarmType: the alarm icon for all. */
	public static int getEqImg(int alarmType) {
		return R.drawable.icon_alarm;
	}
}
