/*
 * One detector history record: info type, validity flag, timestamp and value.
 */
package com.ixnezo.clib;

public class CommDetectorHistory {
	public byte info_type;
	public boolean is_valid;
	public int time_stamp;
	public byte value;
}
