package com.ixnezo.clib;

import android.content.Context;
import com.galmevo.airplug.R;

/**
 * A timer of the air plug: turns the air conditioner on or off at hour:minute on the days of
 * week.
 */
public class AirplugTimer extends DevTimer {
	public AirplugTimer() {
	}

	public AirplugTimer(AirplugTimer t) {
		super(t);
	}

	@Override
	public DevTimer clone() {
		return new AirplugTimer(this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClSaTimerDel(handle, id);
	}

	@Override
	public int modify(int handle) {
		return CLib.ClSaTimerSet(handle, this);
	}

	@Override
	public String getOnDesc(Context context) {
		return " " + context.getString(R.string.state_on);
	}

	@Override
	public String getOffDesc(Context context) {
		return " " + context.getString(R.string.state_off);
	}
}
