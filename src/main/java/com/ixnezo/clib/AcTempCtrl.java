package com.ixnezo.clib;

/**
 * 智能恒温: keeps the room between temp_min and temp_max from begin_hour to end_hour on the days
 * of week (bit 0 Sunday); mode 1 heats, 0 cools.
 */
public class AcTempCtrl {
	public boolean enable;
	public byte mode;
	public byte temp_min;
	public byte temp_max;
	public byte week;
	public byte begin_hour;
	public byte end_hour;
}
