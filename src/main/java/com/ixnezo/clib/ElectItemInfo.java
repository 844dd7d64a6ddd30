package com.ixnezo.clib;

/**
 * Electricity used (elec, Wh) since begin_time (UTC seconds).
 */
public class ElectItemInfo {
	public int begin_time;
	public int elec;
}
