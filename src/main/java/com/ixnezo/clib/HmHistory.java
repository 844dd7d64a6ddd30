package com.ixnezo.clib;

/**
 * An hourly reading of the temperature and humidity sensor; 127 when there is none.
 */
public class HmHistory {
	public byte temp;
	public byte hum;
}
