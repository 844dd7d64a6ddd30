package com.ixnezo.clib;

import android.content.Context;
import com.galmevo.airplug.R;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The timers of a device or slave (the library fills both the array timer and the list timers), and its next
 * timer actions.
 */
public class CommTimerInfo {
	public int max_timer_count;
	public CommTimer[] timer;
	public ArrayList<CommTimer> timers;
	public boolean on_effect;
	public boolean off_effect;
	public int next_on_day;
	public int next_on_hour;
	public int next_on_min;
	public int next_off_day;
	public int next_off_hour;
	public int next_off_min;

	/** The timers in order of their start time. */
	public ArrayList<CommTimer> getTimerList() {
		if (timers == null && timer != null) {
			timers = new ArrayList<CommTimer>(Arrays.asList(timer));
		}
		if (timers != null) {
			Collections.sort(timers);
		}
		return timers;
	}

	/** The next action that changes the present state (onoff): "07:05 off", or "" if none. */
	public String getTimerNextAction(Context context, boolean onoff) {
		String action;
		String time;
		int day;
		if (onoff && off_effect) {
			action = context.getString(R.string.state_off);
			time = String.format("%02d:%02d", next_off_hour, next_off_min);
			day = next_off_day;
		} else if (!onoff && on_effect) {
			action = context.getString(R.string.state_on);
			time = String.format("%02d:%02d", next_on_hour, next_on_min);
			day = next_on_day;
		} else {
			return "";
		}
		String dayStr = day == 0 ? "" : day == 1 ? context.getString(R.string.e_plug_task_tomorrow)
				: TimeUtils.getWeekDay(context, day);
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			return dayStr + time + action;
		}
		return dayStr + "  " + time + "  " + action;
	}
}
