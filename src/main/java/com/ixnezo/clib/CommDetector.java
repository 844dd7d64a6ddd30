package com.ixnezo.clib;

/**
 * A detector (smoke, gas, CO, SOS...): its state, the alarm it reports and its history.
 */
public class CommDetector {
	public CommDetectorStat stat;
	public CommDetectorAlarm alarm_info;
	public CommDetectorAlarmTime alarm_time;
	public CommDetectorHistory[] his;
}
