package com.ixnezo.clib;

/**
 * A configuration backup: conf_state 0 while its data is not valid yet, 1 exported; times in
 * seconds.
 */
public class DevConfigBackupItem {
	public int conf_id;
	public byte conf_state;
	public String conf_name;
	public String conf_comments;
	public String dev_nickname;
	public String ssid;
	public int slave_cnt;
	public int export_time;
	public int import_time;
}
