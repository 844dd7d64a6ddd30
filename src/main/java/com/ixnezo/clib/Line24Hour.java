package com.ixnezo.clib;

/**
 * One value for each of the last 24 hours, as the device reports it.
 */
public class Line24Hour {
	public boolean is_valid;
	public byte[] data;
}
