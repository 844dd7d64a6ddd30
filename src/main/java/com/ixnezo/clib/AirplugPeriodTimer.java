package com.ixnezo.clib;

import android.content.Context;
import com.galmevo.airplug.R;
import com.ixnezo.utils.MyUtils;

/**
 * A period timer of the air plug. The edit page sets onHour:onMinutes and offHour:offMinutes,
 * hour 24 marking the side that is not used (an on-only or off-only timer); modify() turns them
 * into hour, minute, duration and onoff. A simple timer only switches the air conditioner; an
 * advanced one (ext_data_type PT_EXT_DT_808) also sets its mode and temp.
 */
public class AirplugPeriodTimer extends PeriodTimer {
	public static final int UNUSED_HOUR = 24;
	public static final int RESULT_CONFLICT = -5;
	public int onHour;
	public int onMinutes;
	public int offHour;
	public int offMinutes;
	public byte mode;
	public byte temp;
	/** Whether resetTimeData filled the edit fields (an edit page's copy of a timer). */
	private boolean timeDataSet;

	public AirplugPeriodTimer() {
		onoff = true;
		enable = true;
		temp = 26;
	}

	public AirplugPeriodTimer(AirplugPeriodTimer t) {
		super(t);
		ext_data_type = t.ext_data_type;
		mode = t.mode;
		temp = t.temp;
		onHour = t.onHour;
		onMinutes = t.onMinutes;
		offHour = t.offHour;
		offMinutes = t.offMinutes;
	}

	@Override
	public AirplugPeriodTimer clone() {
		return new AirplugPeriodTimer(this);
	}

	public boolean isSimpleTimer() {
		return ext_data_type != PT_EXT_DT_808;
	}

	/** A simple timer: on and off only. */
	public void setSimpleTimerValues() {
		ext_data_type = 0;
	}

	/** An advanced timer starts from the air conditioner's present mode and temperature. */
	public void setTimerValues(AirPlug airPlug) {
		ext_data_type = PT_EXT_DT_808;
		if (airPlug != null) {
			mode = airPlug.mode;
			temp = airPlug.temp;
		}
	}

	/** Fills the edit fields from the stored hour, minute, duration and onoff. */
	public void resetTimeData() {
		timeDataSet = true;
		if (!onoff) {
			onHour = UNUSED_HOUR;
			onMinutes = 0;
			offHour = hour;
			offMinutes = minute;
		} else {
			onHour = hour;
			onMinutes = minute;
			if (duration == OFF_TIMER_DISABLE) {
				offHour = UNUSED_HOUR;
				offMinutes = 0;
			} else {
				offHour = getOffHour();
				offMinutes = getOffMin();
			}
		}
	}

	public String getOnTime() {
		return MyUtils.formatTxt("%02d:%02d", onHour, onMinutes);
	}

	public String getOffTime() {
		return MyUtils.formatTxt("%02d:%02d", offHour, offMinutes);
	}

	public String getModeName(Context ctx) {
		return AirPlug.modeToString(ctx, mode);
	}

	public String getTempStr(Context ctx) {
		return MyUtils.getDisplayTemp(ctx, temp) + MyUtils.getTempUintString(ctx);
	}

	@Override
	public String getOnDesc(Context context) {
		return " " + context.getString(R.string.state_on);
	}

	@Override
	public String getOffDesc(Context context) {
		return " " + context.getString(R.string.state_off);
	}

	@Override
	public int del(int handle) {
		return CLib.ClSaPeriodTimerDel(handle, id);
	}

	/**
	 * Sends the timer; RESULT_CONFLICT when the on and off times are the same.
	 */
	@Override
	public int modify(int handle) {
		if (!timeDataSet && onHour == 0 && onMinutes == 0 && offHour == 0 && offMinutes == 0) {
			// a timer read from the device has no edit fields yet: it keeps its times
			resetTimeData();
		}
		if (onHour == UNUSED_HOUR) {
			onoff = false;
			hour = offHour;
			minute = offMinutes;
			duration = 0;
		} else {
			onoff = true;
			hour = onHour;
			minute = onMinutes;
			if (offHour == UNUSED_HOUR) {
				duration = OFF_TIMER_DISABLE;
			} else {
				duration = ((offHour * 60 + offMinutes) - (onHour * 60 + onMinutes) + 24 * 60) % (24 * 60);
				if (duration == 0) {
					return RESULT_CONFLICT;
				}
			}
		}
		return CLib.ClSaPeriodTimerSet(handle, this);
	}

	@Override
	public String getPeriodEditOnDesc(Context context) {
		return " " + context.getString(R.string.eplug_on_time);
	}

	@Override
	public String getPeriodEditOffDesc(Context context) {
		return " " + context.getString(R.string.eplug_off_time);
	}
}
