/*
 * Holds only the RF plug's on/off state, kept as KateRfEPlug.stat.
 */
package com.ixnezo.clib;

public class KateRfEplugStat {
	public boolean onoff;
}
