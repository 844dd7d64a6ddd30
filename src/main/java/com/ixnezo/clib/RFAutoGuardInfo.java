package com.ixnezo.clib;

/**
 * Automatic arming (or disarming) of the door sensor.
 */
public class RFAutoGuardInfo {
	public boolean enable;
}
