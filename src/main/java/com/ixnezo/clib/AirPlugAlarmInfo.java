package com.ixnezo.clib;

/**
 * The air conditioner's state that a device error record of the air plug carries in its err_data:
 * on/off (byte 0), mode (byte 1) and temperature (byte 2).
 */
public class AirPlugAlarmInfo {
	public byte onoff;
	public byte mode;
	public byte temp;

	public AirPlugAlarmInfo() {
	}

	public AirPlugAlarmInfo(int errData) {
		onoff = (byte) (errData & 0xFF);
		mode = (byte) ((errData >> 8) & 0xFF);
		temp = (byte) ((errData >> 16) & 0xFF);
	}
}
