package com.ixnezo.clib;

/**
 * The RF plug: its state.
 */
public class KateRfEPlug {
	public boolean not_support_period_timer;
	public KateRfEplugStat stat;
}
