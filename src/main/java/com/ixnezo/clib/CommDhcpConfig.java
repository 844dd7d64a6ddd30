package com.ixnezo.clib;

/**
 * The router's DHCP server: its address range, gateway, mask and lease time in seconds.
 */
public class CommDhcpConfig {
	public String start_ip;
	public String end_ip;
	public String getway_ip;
	public String mask;
	public int time;
}
