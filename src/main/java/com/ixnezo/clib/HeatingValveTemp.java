package com.ixnezo.clib;

import android.content.Context;
import com.ixnezo.utils.MyUtils;

/**
 * The temperatures set on the heating valve, in tenths of °C.
 */
public class HeatingValveTemp {
	public short manual_temp;
	public short heat_temp;
	public short economy_temp;

	/** The comfort and economy temperatures, "21.0°C/16.0°C". */
	public String getHotEconTempDesc(Context ctx) {
		String unit = MyUtils.getTempUintString(ctx);
		return MyUtils.getDisplayTemp(ctx, heat_temp / 10f) + unit + "/"
				+ MyUtils.getDisplayTemp(ctx, economy_temp / 10f) + unit;
	}
}
