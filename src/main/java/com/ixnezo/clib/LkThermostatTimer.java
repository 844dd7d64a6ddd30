/*
 * Holds the settings a thermostat timer applies and turns them into display text. The copy
 * constructor backs clone. The getters look up localized labels from string arrays by the stored
 * index.
 */
package com.ixnezo.clib;

import android.content.Context;
import com.galmevo.airplug.R;
import com.ixnezo.utils.MyUtils;

/**
 * A timer of the floor-heating thermostat: the temperature (tmp, tenths of °C), wind speed,
 * running mode and work (scene) mode it sets.
 */
public class LkThermostatTimer extends CommTimer {
	public short tmp;
	public byte wind_speed;
	public byte run_mode;
	public byte scene_mode;

	public LkThermostatTimer() {
	}

	/**
	 * Copies the base CommTimer fields through super, then the four thermostat fields, so a clone
	 * is independent of later edits.
	 */
	public LkThermostatTimer(LkThermostatTimer t) {
		super(t);
		tmp = t.tmp;
		wind_speed = t.wind_speed;
		run_mode = t.run_mode;
		scene_mode = t.scene_mode;
	}

	@Override
	public CommTimer clone() {
		return new LkThermostatTimer(this);
	}

	@Override
	public CommTimer generateTimer() {
		return new LkThermostatTimer();
	}

	/**
	 * Reads the string array on every call. An index outside it, such as a negative byte, yields
	 * an empty string instead of throwing.
	 */
	private static String item(Context ctx, int arrayId, int index) {
		String[] items = ctx.getResources().getStringArray(arrayId);
		return index >= 0 && index < items.length ? items[index] : "";
	}

	public String getTemp(Context ctx) {
		// A tmp of 235 becomes 23.5 before MyUtils formats it, and the unit string is appended.
		return MyUtils.getDisplayTemp(ctx, tmp / 10f) + MyUtils.getTempUintString(ctx);
	}

	public String getWindSpeed(Context ctx) {
		return item(ctx, R.array.linkon_wind, wind_speed);
	}

	public String getRunningMode(Context ctx) {
		return item(ctx, R.array.linkon_mode, run_mode);
	}

	public String getWorkMode(Context ctx) {
		return item(ctx, R.array.linkon_scene, scene_mode);
	}
}
