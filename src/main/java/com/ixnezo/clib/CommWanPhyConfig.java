package com.ixnezo.clib;

/**
 * A WAN port (wan_phy_type wired or Wi-Fi) with its configurations, one for each way of
 * connecting (static, DHCP, PPPoE); select_network_type is the way in use.
 */
public class CommWanPhyConfig {
	public byte index;
	public int wan_phy_type;
	public int select_network_type;
	public CommWanConfigItem[] config;
}
