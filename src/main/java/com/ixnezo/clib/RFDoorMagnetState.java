package com.ixnezo.clib;

/**
 * The door sensor's state; battary in percent.
 */
public class RFDoorMagnetState {
	public boolean is_door_open;
	public boolean is_guard;
	public int battary;
	public boolean is_support_new_history;
}
