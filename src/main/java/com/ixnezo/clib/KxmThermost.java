package com.ixnezo.clib;

/**
 * The thermostat: on/off, mode, set and room temperatures (°C).
 */
public class KxmThermost {
	public boolean onoff;
	public byte mode;
	public int setting_temp;
	public int room_temp;
}
