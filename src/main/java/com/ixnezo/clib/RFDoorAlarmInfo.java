package com.ixnezo.clib;

/**
 * The alarm a door sensor or lock reports: info_type 0 the door, 1 low battery, 2 tamper...;
 * value 1 while it goes on.
 */
public class RFDoorAlarmInfo {
	public byte info_type;
	public int time_stamp;
	public int value;
}
