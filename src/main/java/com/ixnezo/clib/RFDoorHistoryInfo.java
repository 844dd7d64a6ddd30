package com.ixnezo.clib;

/**
 * A history record of a door sensor: the door opened (value true) or closed, or another event
 * (info_type, with ex_type and ex_value).
 */
public class RFDoorHistoryInfo implements Comparable<RFDoorHistoryInfo> {
	public boolean is_valid;
	public int time_stamp;
	public byte info_type;
	public boolean value;
	public byte ex_type;
	public int ex_value;

	/** Newest first. */
	@Override
	public int compareTo(RFDoorHistoryInfo another) {
		return another.time_stamp < time_stamp ? -1 : another.time_stamp == time_stamp ? 0 : 1;
	}
}
