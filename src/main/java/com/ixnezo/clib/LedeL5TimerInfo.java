package com.ixnezo.clib;

/**
 * A timer of the L5 lamp, in the form the comm timers are sent: power on or off with the
 * color (R, G, B, brightness L) or the white light (cold, cold_l) of its action and mode.
 */
public class LedeL5TimerInfo extends CommTimer {
	public boolean power;
	public int R;
	public int G;
	public int B;
	public int L;
	public int cold;
	public int cold_l;
	public int action;
	public int mode_id;

	public LedeL5TimerInfo() {
	}

	public LedeL5TimerInfo(LedeLampTimerInfo t) {
		id = (byte) t.id;
		enable = t.enable;
		hour = (byte) t.hour;
		min = (byte) t.minute;
		week = (byte) t.week;
		type = (byte) (t.onoff ? TYPE_ON : TYPE_OFF);
		power = t.onoff;
		R = t.r;
		G = t.g;
		B = t.b;
		L = t.l;
		cold = t.cold;
		cold_l = t.cold_l;
		action = t.action;
		mode_id = t.modeId;
	}
}
