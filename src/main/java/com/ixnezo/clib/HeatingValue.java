package com.ixnezo.clib;

/**
 * The heating valve: its state and its day periods (one for each day of the week).
 */
public class HeatingValue {
	public HeatingValveStat stat;
	public HeatingValveDayPeriod[] day_period;
}
