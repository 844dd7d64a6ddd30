package com.ixnezo.clib;

import android.content.Context;
import com.galmevo.airplug.R;

/**
 * An IR code set that the cloud matched for the air plug's air conditioner.
 */
public class AirPlugMatchCodeInfo {
	public int c_id;
	public boolean onoff;
	public byte mode;
	public byte temp;

	/** The state the code set was matched with, as the air plug shows it. */
	public String getCodeInfoString(Context ctx) {
		StringBuilder sb = new StringBuilder();
		sb.append(ctx.getString(onoff ? R.string.eplug_power_on : R.string.eplug_power_off));
		if (onoff) {
			sb.append(" ").append(AirPlug.modeToString(ctx, mode)).append(" ")
					.append(com.ixnezo.utils.MyUtils.getDisplayTemp(ctx, temp))
					.append(com.ixnezo.utils.MyUtils.getTempUintString(ctx));
		}
		return sb.toString();
	}
}
