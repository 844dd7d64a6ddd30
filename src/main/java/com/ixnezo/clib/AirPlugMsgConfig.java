package com.ixnezo.clib;

import java.util.Arrays;

/**
 * The notices a plug pushes: onoff switches them all; items holds the switch of each kind of
 * notice that the device reports.
 */
public class AirPlugMsgConfig {
	public boolean onoff;
	public boolean[] items;

	/** Applies the switch to every kind of notice, before the config is sent to the device. */
	public void setMsgConfig() {
		if (items != null) {
			Arrays.fill(items, onoff);
		}
	}
}
