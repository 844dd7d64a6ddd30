/*
 * Turns the heat pump's mode into a localized name.
 */
package com.ixnezo.clib;

import com.galmevo.airplug.CLibApplication;

/**
 * The heat pump: its user settings.
 */
public class HtcHp {
	public HtchpUserConfig u_config;

	public String getModeDesc() {
		// A missing config counts as mode 0.
		byte mode = u_config == null ? 0 : u_config.mode;
		return CLibApplication.getAppContext().getString(CommTimerExtRfwk.getStringIdByMode(mode));
	}
}
