package com.ixnezo.clib;

import android.content.Context;
import com.galmevo.airplug.R;

/**
 * A history record of the air plug: what changed the air conditioner (type, see
 * EPlugHistoryItem's types 11 to 22) and the state it was left in.
 */
public class AirPlugHistoryItem extends CommDevHisItem {
	public byte type;
	public boolean onoff;
	public byte mode;
	public byte temp;

	public boolean getVaildData() {
		return type >= 11 && type <= 22;
	}

	public String getDevCommTypeMsg(Context ctx) {
		return ctx.getString(EPlugHistoryItem.getDevCommTypeMsg(type));
	}

	/** The state left, "on, cool 26°C" or "off". */
	public String buildAlarmStatusDesc(Context ctx) {
		if (!onoff) {
			return ctx.getString(R.string.eplug_power_off);
		}
		return ctx.getString(R.string.eplug_power_on) + " " + AirPlug.modeToString(ctx, mode) + " "
				+ com.ixnezo.utils.MyUtils.getDisplayTemp(ctx, temp) + com.ixnezo.utils.MyUtils.getTempUintString(ctx);
	}
}
