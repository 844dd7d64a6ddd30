package com.ixnezo.clib;

import java.util.Calendar;

/**
 * The electricity used each day: days_count values of elec_data, in Wh, the last one for the day
 * of nearest_data_time (UTC seconds) and each earlier one for the day before.
 */
public class ElecDaysStatInfo {
	public boolean is_info_valid;
	public int nearest_data_time;
	public int days_count;
	public int[] elec_data;

	/** The number of days of month (0 January, as Calendar counts) of year. */
	public static int getDayByMonth(int year, int month) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month, 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static float powerToKvh(int power) {
		return power / 1000f;
	}

	/** The use of one day, 0 when it is not held. */
	private int getDayPower(int year, int month, int day) {
		if (elec_data == null || days_count <= 0) {
			return 0;
		}
		Calendar last = Calendar.getInstance();
		last.setTimeInMillis(nearest_data_time * 1000L);
		Calendar wanted = Calendar.getInstance();
		wanted.clear();
		wanted.set(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH));
		long lastDay = wanted.getTimeInMillis();
		wanted.clear();
		wanted.set(year, month, day + 1);
		long daysBack = Math.round((lastDay - wanted.getTimeInMillis()) / (24 * 3600 * 1000.0));
		int count = Math.min(days_count, elec_data.length);
		if (daysBack < 0 || daysBack >= count) {
			return 0;
		}
		return elec_data[(int) (count - 1 - daysBack)];
	}

	/** The use of each day of month from its first day to day (0 the first). */
	public int[] getMonthPower(int year, int month, int day) {
		int[] power = new int[day + 1];
		for (int i = 0; i <= day; i++) {
			power[i] = getDayPower(year, month, i);
		}
		return power;
	}

	public int getMonthTotalPower(int year, int month, int day) {
		int total = 0;
		for (int p : getMonthPower(year, month, day)) {
			total += p;
		}
		return total;
	}

	/** The use of each week of month (days 1-7, 8-14, 15-21, 22-28, 29 on) up to day. */
	public int[] getWeekPower(int year, int month, int day) {
		int[] week = new int[5];
		int[] power = getMonthPower(year, month, day);
		for (int i = 0; i < power.length; i++) {
			week[Math.min(i / 7, 4)] += power[i];
		}
		return week;
	}
}
