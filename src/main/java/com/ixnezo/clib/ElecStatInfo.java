package com.ixnezo.clib;

/**
 * The electricity used each month (index 0 January), in Wh, in the peak, valley and normal
 * periods, and those periods (minutes of the day).
 */
public class ElecStatInfo {
	public int[] month_peak;
	public int[] month_valley;
	public int[] month_normal;
	public ElecTime peak_time;
	public ElecTime valley_time;

	public static float power2Kvh(int power) {
		return power / 1000f;
	}

	/** A period of the day: from begin_minute, last_minute long. */
	public static class ElecTime {
		public int begin_minute;
		public int last_minute;
	}
}
