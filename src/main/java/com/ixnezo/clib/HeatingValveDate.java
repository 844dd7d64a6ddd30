/*
 * Formats the valve's clock fields as display date and time strings.
 */
package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

/**
 * The heating valve's clock.
 */
public class HeatingValveDate {
	public short year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;

	public String getDevData() {
		return MyUtils.formatTxt("%04d-%02d-%02d", year, month, day);
	}

	/**
	 * Each field is zero-padded, so hour 7 and minute 5 give "07:05".
	 */
	public String getDevTime() {
		return MyUtils.formatTxt("%02d:%02d", hour, minute);
	}
}
