package com.ixnezo.clib;

/**
 * A remote controller paired with the door lock: its number, name and state.
 */
public class RFDoorLockController {
	public static final byte STAT_DEL = 0;
	public static final byte STAT_NORMAL = 1;
	public static final byte STAT_LOSS = 2;
	public byte id;
	public String name;
	public byte stat;
}
