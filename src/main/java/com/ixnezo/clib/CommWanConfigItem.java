package com.ixnezo.clib;

/**
 * One way of connecting a WAN port (network_type) with its settings.
 */
public class CommWanConfigItem {
	public int network_type;
	public String name;
	public String pwd;
	public String peer_ip;
	public String ip;
	public String mask;
	public String getway_ip;
	public String main_dns;
	public String sub_dns;
}
