package com.ixnezo.clib;

/**
 * What the lamp does when power comes back: type 3 restores the last state, 1 stays off.
 */
public class LedeLedOnStat {
	public boolean valid;
	public boolean enable;
	public int type;
}
