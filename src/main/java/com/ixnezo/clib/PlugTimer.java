package com.ixnezo.clib;

import java.util.TimeZone;

/**
 * Time zone helpers of the timers.
 */
public class PlugTimer {
	/** The phone's time zone, hours east of UTC. */
	public static int getZone() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (3600 * 1000);
	}
}
