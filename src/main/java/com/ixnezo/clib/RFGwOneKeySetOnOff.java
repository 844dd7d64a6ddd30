/*
 * Carries the on/off flag of a one-key gateway command.
 */
package com.ixnezo.clib;

public class RFGwOneKeySetOnOff {
	public boolean onoff;
}
