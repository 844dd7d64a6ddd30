package com.ixnezo.clib;

/**
 * The gateway (gw_sn) that raises the smart alarm.
 */
public class RFGwOneKeySmartAlarm {
	public long gw_sn;
	public boolean enable;
}
