package com.ixnezo.clib;

/**
 * A formaldehyde reading (ch2o, µg/m³) at time (UTC seconds).
 */
public class RFCh2oHistoryItem {
	public int time;
	public int ch2o;
}
