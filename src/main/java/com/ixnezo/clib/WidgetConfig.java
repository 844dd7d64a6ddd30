package com.ixnezo.clib;

/**
 * What the home-screen widget needs to reach the linkage server: its domain and key.
 */
public class WidgetConfig {
	public String doname;
	public String key;
}
