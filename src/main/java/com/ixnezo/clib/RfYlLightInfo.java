package com.ixnezo.clib;

import android.graphics.Color;

/**
 * The sound-light: its lamp, whether it is alarming and its alarm settings (see
 * RfYlLightAlarmConfig).
 */
public class RfYlLightInfo {
	public RFLightState lamp_stat;
	public boolean is_alarm;
	public int mode;
	public byte alarm_mode;
	public short on_time;
	public short off_time;
	public short total_time;

	public void setPower(boolean on) {
		if (lamp_stat != null) {
			lamp_stat.power = on;
		}
	}

	public boolean isRGBMode() {
		return lamp_stat != null && lamp_stat.action == LedeLampInfo.LAMP_ACTION_RGB;
	}

	public int rgb() {
		return lamp_stat == null ? 0 : Color.rgb(lamp_stat.r, lamp_stat.g, lamp_stat.b);
	}

	public void setRgb(int color) {
		if (lamp_stat != null) {
			lamp_stat.r = Color.red(color);
			lamp_stat.g = Color.green(color);
			lamp_stat.b = Color.blue(color);
		}
	}

	/** The brightness chosen (rgbLight), or the lamp's own when none was. */
	public int getLightValues(int rgbLight) {
		return rgbLight > 0 || lamp_stat == null ? rgbLight : lamp_stat.l;
	}

	public void setLampValues(int r, int g, int b, int l, int cold, int action, int modeId) {
		if (lamp_stat != null) {
			lamp_stat.r = r;
			lamp_stat.g = g;
			lamp_stat.b = b;
			lamp_stat.l = l;
			lamp_stat.cold = cold;
			lamp_stat.action = action;
			lamp_stat.modeId = modeId;
		}
	}

	public void setLampValues(int color, int l, int cold, int action, int modeId) {
		setLampValues(Color.red(color), Color.green(color), Color.blue(color), l, cold, action, modeId);
	}

	/** Sends the lamp's state. */
	public int ClRfYlLightLampCtrl(int handle) {
		return CLib.ClRFLightState(handle, lamp_stat);
	}

	/** Sets one field (the alarm, the light) of the sound-light to value. */
	public static int ClRfYlLightLampCtrl(int handle, byte field, byte value) {
		return CLib.ClRfYlLightCtrl(handle, field, value);
	}
}
