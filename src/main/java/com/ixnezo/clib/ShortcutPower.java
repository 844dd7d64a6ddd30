package com.ixnezo.clib;

import com.ixnezo.utils.TimeUtils;

/**
 * The countdown switch: turns the device onoff after remain_time seconds from time (local
 * seconds, see TimeUtils.getLocalTime).
 */
public class ShortcutPower {
	public boolean enable;
	public boolean onoff;
	public int time;
	public int remain_time;

	/** The seconds still to go. */
	public int getRemainTime() {
		return Math.max(0, remain_time - (TimeUtils.getLocalTime() - time));
	}

	/** Starts the countdown anew: seconds from now. */
	public void setRemainTime(int seconds) {
		remain_time = seconds;
		time = TimeUtils.getLocalTime();
	}

	public void reset(boolean enable, boolean onoff, int time, int remainTime) {
		this.enable = enable;
		this.onoff = onoff;
		this.time = time;
		this.remain_time = remainTime;
	}
}
