package com.ixnezo.clib;

/**
 * The light sensor.
 */
public class LightSense {
	public LightSenseState stat;
}
