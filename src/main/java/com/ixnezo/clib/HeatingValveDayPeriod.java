package com.ixnezo.clib;

import com.ixnezo.utils.MyUtils;

/**
 * The heating valve's day: comfort (hot) until hh1:hm1, economy until eh1:em1, comfort until
 * hh2:hm2, economy until eh2:em2, and comfort again to the end of the day.
 */
public class HeatingValveDayPeriod {
	public byte hh1;
	public byte hm1;
	public byte eh1;
	public byte em1;
	public byte hh2;
	public byte hm2;
	public byte eh2;
	public byte em2;

	private static String time(int hour, int minute) {
		return MyUtils.formatTxt("%02d:%02d", hour, minute);
	}

	private static String period(String begin, String end, boolean spaced) {
		return spaced ? begin + " - " + end : begin + "-" + end;
	}

	public String getHotTime1() {
		return time(hh1, hm1);
	}

	public String getEconomicTime1() {
		return time(eh1, em1);
	}

	public String getHotTime2() {
		return time(hh2, hm2);
	}

	public String getHotTimePeriod1Desc(boolean spaced) {
		return period(time(0, 0), getHotTime1(), spaced);
	}

	public String getEconomicTimePeriod1Desc(boolean spaced) {
		return period(getHotTime1(), getEconomicTime1(), spaced);
	}

	public String getHotTimePeriod2Desc(boolean spaced) {
		return period(getEconomicTime1(), getHotTime2(), spaced);
	}

	public String getEconomicTimePeriod2Desc(boolean spaced) {
		return period(getHotTime2(), time(eh2, em2), spaced);
	}

	public String getHotTimePeriod3Desc(boolean spaced) {
		return period(time(eh2, em2), time(24, 0), spaced);
	}
}
