package com.ixnezo.clib;

/**
 * One command of the gateway to all its slaves: type says which of the parts below is sent.
 */
public class RFGwOneKeyCtrlInfo {
	public int type;
	public RFGwOneKeySetAlarmMode alarm_mode;
	public RFGwOneKeySetOnOff onoff;
	public RFGwOneKeySetDefence set_defense;
	public RFGwOneKeySmartAlarm smart_alarm;
}
