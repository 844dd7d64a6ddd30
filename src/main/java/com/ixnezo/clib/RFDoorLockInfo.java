package com.ixnezo.clib;

/**
 * The door lock: its state, its alarm and the times it locks or unlocks by Wi-Fi.
 */
public class RFDoorLockInfo {
	public RFDoorLockState stat;
	public RFDoorAlarmInfo alarm_info;
	public RfDoorWifiLock wifilock;
	public RFDoorLockController[] controller;
}
