package com.ixnezo.clib;

import android.content.Context;
import com.galmevo.airplug.R;
import com.ixnezo.utils.MyUtils;

/**
 * A period timer of a UDP device; the OEM plug's (ext_data_type PT_EXT_DT_101_OEM) also keeps
 * the room between min_temp and max_temp (°C).
 */
public class UdpPeriodTimer extends PeriodTimer {
	public byte min_temp;
	public byte max_temp;

	public UdpPeriodTimer() {
		onoff = true;
	}

	public UdpPeriodTimer(UdpPeriodTimer t) {
		super(t);
		ext_data_type = t.ext_data_type;
		min_temp = t.min_temp;
		max_temp = t.max_temp;
	}

	@Override
	public UdpPeriodTimer clone() {
		return new UdpPeriodTimer(this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClCommUdpPeriodTimerDel(handle, id);
	}

	@Override
	public int modify(int handle) {
		return CLib.ClCommUdpPeriodTimerSet(handle, this);
	}

	@Override
	public String getOnDesc(Context context) {
		return " " + context.getString(R.string.eplug_on_time);
	}

	@Override
	public String getOffDesc(Context context) {
		return " " + context.getString(R.string.eplug_off_time);
	}

	/** The range kept, "18°C - 26°C". */
	public String getTempStr(Context ctx) {
		String unit = MyUtils.getTempUintString(ctx);
		return MyUtils.getDisplayTemp(ctx, min_temp) + unit + " - " + MyUtils.getDisplayTemp(ctx, max_temp) + unit;
	}
}
