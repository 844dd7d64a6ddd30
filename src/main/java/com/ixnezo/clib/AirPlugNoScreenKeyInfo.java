package com.ixnezo.clib;

/**
 * A key of the air plug's remote for an air conditioner without a display, learnt or not.
 */
public class AirPlugNoScreenKeyInfo {
	public byte key_id;
	public boolean is_learn_code;
	public String name;
}
