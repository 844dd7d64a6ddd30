package com.ixnezo.clib;

/**
 * The 86 box's electricity: present power (mW), current (mA), voltage (mV), and its use each day
 * and month.
 */
public class RFWuneng86BoxElec {
	public int power;
	public int ele;
	public int val;
	public RFWuneng86BoxElecItem[] day_ele;
	public RFWuneng86BoxElecItem[] month_ele;
}
