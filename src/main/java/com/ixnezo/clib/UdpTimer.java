/*
 * Binds an on/off timer of a UDP device to the native library. del removes it by handle and id,
 * and modify sends the whole timer. The two descriptions label the action as on or off.
 */
package com.ixnezo.clib;

import android.content.Context;
import com.galmevo.airplug.R;

/**
 * A timer of a UDP device: turns it on or off.
 */
public class UdpTimer extends DevTimer {
	public UdpTimer() {
	}

	/**
	 * Adds no fields of its own, so the DevTimer copy is the whole copy.
	 */
	public UdpTimer(UdpTimer t) {
		super(t);
	}

	@Override
	public DevTimer clone() {
		return new UdpTimer(this);
	}

	@Override
	public int del(int handle) {
		return CLib.ClCommUdpTimerDel(handle, id);
	}

	@Override
	public int modify(int handle) {
		return CLib.ClCommUdpTimerSet(handle, this);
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
