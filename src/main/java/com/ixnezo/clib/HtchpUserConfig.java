package com.ixnezo.clib;

/**
 * The heat pump's settings, sent whole to change one.
 */
public class HtchpUserConfig {
	public boolean onoff;
	public byte mode;
	public byte temp;

	public HtchpUserConfig() {
	}

	public HtchpUserConfig(HtchpUserConfig config) {
		if (config != null) {
			onoff = config.onoff;
			mode = config.mode;
			temp = config.temp;
		}
	}
}
