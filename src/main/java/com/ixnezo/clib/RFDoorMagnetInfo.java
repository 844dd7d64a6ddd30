package com.ixnezo.clib;

/**
 * The door sensor: its state, alarm, history and automatic arming and disarming.
 */
public class RFDoorMagnetInfo {
	public RFDoorMagnetState stat;
	public RFDoorAlarmInfo alarm_info;
	public RFDoorHistoryInfo[] his;
	public RFAutoGuardInfo auto_on;
	public RFAutoGuardInfo auto_off;
}
