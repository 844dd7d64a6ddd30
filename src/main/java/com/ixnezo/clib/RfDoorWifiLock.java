package com.ixnezo.clib;

/**
 * The hours between which the lock locks (doff) and unlocks (don) by Wi-Fi.
 */
public class RfDoorWifiLock {
	public boolean don_enable;
	public byte don_starthour;
	public byte don_endhour;
	public boolean doff_enable;
	public byte doff_starthour;
	public byte doff_endhour;
}
