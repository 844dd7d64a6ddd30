package com.ixnezo.clib;

/**
 * The wall-hung boiler: heating (floor or radiator) and hot water, temperatures in °C.
 */
public class ChiffoWall {
	public boolean is_on;
	public boolean is_heater_mode_on;
	public boolean is_floor_heat_working;
	public boolean is_radiator_working;
	public boolean is_water_working;
	public boolean is_fire_working;
	public boolean is_fan_working;
	public boolean is_pump_working;
	public int heater_setting_temp;
	public int heater_current_temp;
	public int water_setting_temp;
	public int water_current_temp;

	public static int ChiffoCtrlHeaterModeTemp(int handle, int temp) {
		return CLib.ClChiffoSetHeaterTemp(handle, temp);
	}

	/** One step up (add) or down of the heating temperature. */
	public static int ChiffoCtrlDecHeaterModeTemper(int handle, boolean add) {
		return CLib.ClChiffoStepHeaterTemp(handle, add);
	}

	public static int ChiffoCtrlWaterModeTemp(int handle, int temp) {
		return CLib.ClChiffoSetWaterTemp(handle, temp);
	}

	/** One step up (add) or down of the hot-water temperature. */
	public static int ChiffoCtrlDecWaterModeTemper(int handle, boolean add) {
		return CLib.ClChiffoStepWaterTemp(handle, add);
	}
}
