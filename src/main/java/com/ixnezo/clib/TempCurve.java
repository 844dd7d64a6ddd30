package com.ixnezo.clib;

/**
 * One point of a temperature curve: at hour time, temperature tmp; flag tells how the point is
 * used (0 unused).
 */
public class TempCurve {
	public byte flag;
	public byte time;
	public byte tmp;
}
