package com.ixnezo.clib;

/**
 * The thermostat: mode 0 to 3, auto_mode 1 automatic, temperatures (room in tenths of °C).
 */
public class SbtThermostat {
	public boolean onoff;
	public byte mode;
	public byte auto_mode;
	public byte temp;
	public byte fan_speed;
	public short room_temp;
}
