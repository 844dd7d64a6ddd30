package com.ixnezo.clib;

/**
 * Sets the thermostat: on/off, mode, temperature and fan speed.
 */
public class SbtCtrlWork {
	public boolean onoff;
	public byte mode;
	public byte temp;
	public byte fan_speed;
}
