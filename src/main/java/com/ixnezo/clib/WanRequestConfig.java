package com.ixnezo.clib;

/**
 * The router's WAN settings to apply: wan_type static, DHCP or PPPoE, on port index.
 */
public class WanRequestConfig {
	public byte index;
	public int wan_type;
	public String name;
	public String pwd;
	public String peer_ip;
	public String ip;
	public String mask;
	public String getway_ip;
	public String main_dns;
	public String sub_dns;
}
