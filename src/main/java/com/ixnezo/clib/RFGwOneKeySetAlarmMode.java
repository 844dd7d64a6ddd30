package com.ixnezo.clib;

/**
 * The sound-light alarms' mode; times in seconds.
 */
public class RFGwOneKeySetAlarmMode {
	public byte enable;
	public byte data_valid;
	public byte alarm_mode;
	public byte on_time;
	public byte off_time;
	public byte total_time;
}
