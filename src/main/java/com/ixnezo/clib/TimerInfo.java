package com.ixnezo.clib;

/**
 * The timers of a UDP device and its next timer actions.
 */
public class TimerInfo {
	public UdpTimer[] timers;
	public UdpPeriodTimer[] period_timers;
	public boolean on_effect;
	public boolean off_effect;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;
}
