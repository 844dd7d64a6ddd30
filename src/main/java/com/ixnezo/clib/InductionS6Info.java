package com.ixnezo.clib;

/**
 * The infrared and door sensor (2 in 1): the door, the guard, the battery (percent) and how
 * often it reports (seconds).
 */
public class InductionS6Info {
	public boolean is_door_open;
	public boolean is_defence;
	public int battery;
	public int report_freq;
}
