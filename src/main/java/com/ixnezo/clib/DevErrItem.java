package com.ixnezo.clib;

/**
 * A device error record: err_type says what, err_data carries the device's state (see
 * AirPlugAlarmInfo).
 */
public class DevErrItem {
	public int err_type;
	public int err_data;
}
