package com.ixnezo.clib;

/**
 * The OEM plug's state.
 */
public class EplugOEMInfo {
	public boolean onoff;
}
