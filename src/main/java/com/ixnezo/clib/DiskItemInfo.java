/*
 * Describes one disk of the home server: model, serial, capacity and temperature.
 */
package com.ixnezo.clib;

public class DiskItemInfo {
	public String model;
	public String serial;
	public int capacity;
	public int temp;
}
