package com.ixnezo.clib;

/**
 * The power meter: voltage in 0.01 V, power in mW.
 */
public class PdcJCXInfo {
	public int voltage;
	public int elec;
}
