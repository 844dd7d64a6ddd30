package com.ixnezo.clib;

/**
 * Counters of the device: bind time, last online and run time (seconds), reboots and resets.
 */
public class CommStatInfo {
	public int bind_time;
	public int last_online_time;
	public int last_run_time;
	public boolean reboot_num_valid;
	public short reboot_num;
	public boolean reset_num_valid;
	public short reset_num;

	public static CommStatInfo getCommStatInfo(int handle) {
		return CLib.ClGetCommStatInfo(handle);
	}
}
