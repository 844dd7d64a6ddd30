package com.ixnezo.clib;

/**
 * A client of the device's LAN.
 */
public class LanClient {
	public String cliName;
	public String cliMacString;
	public int cliIp;
	public boolean cliIsFromWifi;
}
