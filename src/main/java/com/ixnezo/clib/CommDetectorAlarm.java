package com.ixnezo.clib;

/**
 * The alarm a detector reports: info_type 0 alarm, otherwise low battery and so on; value 0
 * ends it.
 */
public class CommDetectorAlarm {
	public byte info_type;
	public int value;
}
