package com.ixnezo.clib;

/**
 * The floor-heating thermostat.
 */
public class LinkonThermostatInfo {
	public LinkonThermostatStat stat;

	/** The set temperature of the present work mode, in tenths of °C. */
	public int getIntTemp() {
		if (stat == null) {
			return 0;
		}
		switch (stat.work_mode) {
			case 1:
				return stat.save_temp;
			case 2:
				return stat.go_out_temp;
			default:
				return stat.const_temp;
		}
	}
}
