package com.ixnezo.clib;

/**
 * A configuration backup of the gateway kept in the cloud; time in seconds.
 */
public class TmGBackUpListItem {
	public long id;
	public int time;
	public String dev_nickname;
	public String ssid;
	public int slave_cnt;
}
