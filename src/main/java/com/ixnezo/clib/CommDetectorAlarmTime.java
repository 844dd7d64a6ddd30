package com.ixnezo.clib;

/**
 * The alarm settings of a detector: time holds its times in seconds.
 */
public class CommDetectorAlarmTime {
	public int[] time;
}
