/*
 * Integer codes carried by pumpEvent. Event kinds start at 10000: success 10001, failed 10002,
 * logging 10003. Result codes are 0 for OK and derive from -1: over-time 1, login over-time 2,
 * login failed 3.
 */
package com.galmevo.airplug.smartconfig;

public class SmartConfigEventMapper {
	public static final int SC_EVENT_BEGIN     = 10000;
	public static final int SC_EVENT_SUCCESS   = SC_EVENT_BEGIN + 1;
	public static final int SC_EVENT_FAILED    = SC_EVENT_BEGIN + 2;
	public static final int SC_EVENT_LOGING    = SC_EVENT_BEGIN + 3;

	public static final int SC_OK = 0;
	public static final int SC_ERR = -1;
	public static final int SC_ERR_OVER_TIME        = SC_ERR + 2;
	public static final int SC_ERR_LOGIN_OVER_TIME  = SC_ERR + 3;
	public static final int SC_ERR_LOGIN_FAILED     = SC_ERR + 4;
}
