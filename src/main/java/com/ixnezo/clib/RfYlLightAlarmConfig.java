package com.ixnezo.clib;

/**
 * The alarm of the sound-light: alarm_mode 0 off, 1 once (on_time seconds), 2 looping (on_time
 * on, off_time off, total_time in all, 0 always).
 */
public class RfYlLightAlarmConfig {
	public byte alarm_mode;
	public short on_time;
	public short off_time;
	public short total_time;

	public void setMode(byte mode) {
		alarm_mode = mode;
	}

	public void setOnTime(short seconds) {
		on_time = seconds;
	}

	public void setOffTime(int seconds) {
		off_time = (short) seconds;
	}

	public void setTotalTime(int seconds) {
		total_time = (short) seconds;
	}

	public void resetTime() {
		on_time = 0;
		off_time = 0;
		total_time = 0;
	}

	/** Drops the times that the mode does not use, and negative ones. */
	public void checkValid() {
		if (alarm_mode == 0) {
			resetTime();
		} else if (alarm_mode == 1) {
			off_time = 0;
			total_time = 0;
		}
		on_time = (short) Math.max(0, on_time);
		off_time = (short) Math.max(0, off_time);
		total_time = (short) Math.max(0, total_time);
	}

	public int ClRfYlLightLampCtrl(int handle) {
		return CLib.ClRfYlLightAlarmConfig(handle, this);
	}
}
