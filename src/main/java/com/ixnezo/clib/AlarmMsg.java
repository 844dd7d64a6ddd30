package com.ixnezo.clib;

/**
 * A pushed alarm of a device: alarm_time in seconds, alarm_duration in seconds (below 0 while
 * it goes on).
 */
public class AlarmMsg {
	public long dev_sn;
	public int alarm_uuid;
	public int alarm_type;
	public int alarm_time;
	public int alarm_duration;
	public String alarm_name;
	public String alarm_msg;
	public boolean is_read;
}
