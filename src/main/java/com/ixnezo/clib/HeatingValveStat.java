package com.ixnezo.clib;

import android.content.Context;
import com.ixnezo.utils.MyUtils;

/**
 * The heating valve's state. Temperatures in tenths of °C; mode true is automatic (the day
 * periods), false manual.
 */
public class HeatingValveStat {
	public static final float HEATING_TEMP_MIN = 4.5f;
	public static final float HEATING_TEMP_MAX = 30.0f;
	public static final float HEATING_TEMP_STUP = 0.5f;
	public static final short HEATING_TEMP_OFF = 0;
	public boolean mode;
	public boolean child_proof;
	public boolean windowfun;
	public byte battery;
	public short current_temp;
	public short manual_temp;
	public short heat_temp;
	public short economy_temp;
	public short year;
	public byte month;
	public byte day;
	public byte hour;
	public byte minute;

	/** The comfort and economy temperatures, "21.0°C/16.0°C". */
	public String getHotEconTemp(Context ctx) {
		String unit = MyUtils.getTempUintString(ctx);
		return MyUtils.getDisplayTemp(ctx, heat_temp / 10f) + unit + "/"
				+ MyUtils.getDisplayTemp(ctx, economy_temp / 10f) + unit;
	}
}
