package com.ixnezo.clib;

/**
 * The 86 box (a wall switch with power metering).
 */
public class RFWuneng86BoxInfo {
	public RFWuneng86BoxStat stat;
	public RFWuneng86BoxElec ele;
}
