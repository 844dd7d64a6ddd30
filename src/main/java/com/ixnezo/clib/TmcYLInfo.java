package com.ixnezo.clib;

import android.content.Context;
import com.galmevo.airplug.R;

/**
 * The thermostat: on/off, work mode (cool, heat, fan), scene and set temperature (°C).
 */
public class TmcYLInfo {
	public boolean onoff;
	public byte work_mode;
	public byte cur_scene;
	public int temp;

	/** The name of a scene: manual (0) or a numbered one. */
	public static String setSceneDesp(Context ctx, int scene) {
		if (scene == 0) {
			return ctx.getString(R.string.tmc_yl_scene_hand);
		}
		return ctx.getString(R.string.tmc_yl_scene_n, scene);
	}
}
