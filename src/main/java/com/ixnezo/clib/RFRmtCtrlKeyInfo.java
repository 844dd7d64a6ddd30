package com.ixnezo.clib;

/**
 * A key (A to D) of a light remote: the lamps it drives.
 */
public class RFRmtCtrlKeyInfo {
	public static final String[] KEY_NAME = {"A", "B", "C", "D"};
	public int real_count;
	public int[] slave_handle;

	public boolean isValid() {
		return real_count != 0;
	}
}
