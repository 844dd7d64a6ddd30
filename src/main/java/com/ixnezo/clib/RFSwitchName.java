package com.ixnezo.clib;

/**
 * The name of a key of a switch.
 */
public class RFSwitchName {
	public byte valid;
	public String name;

	public RFSwitchName() {
	}

	public RFSwitchName(String name) {
		this.name = name;
		this.valid = (byte) (name == null || name.isEmpty() ? 0 : 1);
	}
}
