package com.ixnezo.clib;

/**
 * A network interface of the device.
 */
public class NinterfaceInfo {
	public boolean isIpValid;
	public int ipaddr;
	public int mtu;
	public long rxBytes;
	public long txBytes;
}
