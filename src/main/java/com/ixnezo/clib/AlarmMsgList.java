/*
 * Alarm messages of one device, as CLib.ClGetAlarmMsg returns them.
 */
package com.ixnezo.clib;

public class AlarmMsgList {
	public long dev_sn;
	public AlarmMsg[] msg;
}
