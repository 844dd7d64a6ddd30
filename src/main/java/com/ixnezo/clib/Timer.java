package com.ixnezo.clib;

import com.galmevo.airplug.CLibApplication;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting: seconds (UTC) or milliseconds as the phone's local time.
 */
public class Timer {
	/** The time of sec (UTC seconds) in format, as SimpleDateFormat writes it. */
	public static String getTime(int sec, String format) {
		return getTime(sec * 1000L, format);
	}

	public static String getTime(int sec, String format, CLibApplication app) {
		return getTime(sec, format);
	}

	/** The time of ms (UTC milliseconds) in format. */
	public static String getTime(long ms, String format) {
		return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(ms));
	}

	/** The UTC seconds of time, written in format; 0 when it can't be read. */
	public static int getTime(String time, String format) {
		try {
			return (int) (new SimpleDateFormat(format, Locale.getDefault()).parse(time).getTime() / 1000);
		} catch (ParseException e) {
			return 0;
		}
	}

	/** The phone's time zone, hours east of UTC. */
	public static int getZone() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / (3600 * 1000);
	}
}
