package com.ixnezo.clib;

/**
 * The thermostat's state: temperatures in tenths of °C; running_mode 0 heat, 1 cool, 2 air;
 * work_mode 0 constant, 1 saving, 2 out.
 */
public class LinkonThermostatStat {
	public boolean power;
	public byte running_mode;
	public byte work_mode;
	public byte wind_speed;
	public short house_temp;
	public byte humidity;
	public short const_temp;
	public short save_temp;
	public short go_out_temp;
}
