package com.ixnezo.clib;

/**
 * The light sensor's reading: light_val (lux) and its level, and the battery percent.
 */
public class LightSenseState {
	public int battery;
	public int light_val;
	public int light_level;
}
