package com.ixnezo.clib;

/**
 * Sets the air conditioner that the RF air plug drives.
 */
public class RfAirMiscCtrl {
	public byte onoff;
	public byte mode;
	public byte temp;
}
