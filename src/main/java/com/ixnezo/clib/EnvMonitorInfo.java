package com.ixnezo.clib;

/**
 * The weather of the user's city.
 */
public class EnvMonitorInfo {
	public String city;
	public String weather;
	public String air_quality;
	public int temperature;
}
