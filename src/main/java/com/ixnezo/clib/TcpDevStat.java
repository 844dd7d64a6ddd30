package com.ixnezo.clib;

/**
 * The device's connection, as its information page shows it (fields read by name): its
 * servers, addresses, firmware build and Wi-Fi.
 */
public class TcpDevStat {
	public int stat;
	public String compile_date;
	public String compile_time;
	public int svn;
	public String hw_str;
	public String disp_domain_name;
	public int disp_ip;
	public int disp_port;
	public int devserver_ip;
	public int devserver_port;
	public int device_global_ip;
	public int device_local_ip;
	public int[] domain_ip;
	public int wifi_channel;
	public int wifi_signal;
	public int wifi_phy_mode;
	public int wifi_encrytype;
	public int wifi_ex_channel;
	public int wifi_authmode;
	public String wifi_version;
	public VideoDebugInfo video_info;
}
