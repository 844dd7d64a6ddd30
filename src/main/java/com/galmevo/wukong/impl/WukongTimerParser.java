/*
 * Turns timers into display text. The start and end descriptions are fixed theme strings whatever
 * the timer holds. For the action, a device timer with a work state becomes either the "off" text
 * or an "on" text built from its mode and temperature; every other timer gets the default parser's
 * text.
 */
package com.galmevo.wukong.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongTimer;
import com.galmevo.wukong.data.ClibWukongWorkState;

public class WukongTimerParser extends DefaultTimerParser {

	@Override
	public String getStartDesc(ClibTimer timer) {
		return ThemeManager.getString(R.string.cmac_timer_start_desc);
	}

	@Override
	public String getEndDesc(ClibTimer timer) {
		return ThemeManager.getString(R.string.cmac_timer_end_desc);
	}

	@Override
	public String parseAction(ClibTimer timer) {
		// Only device timers that carry a work state are handled here. Any other timer, or one
		// whose work state is null, falls through to the superclass text.
		if (timer instanceof ClibWukongTimer) {
			ClibWukongTimer wukongTimer = (ClibWukongTimer) timer;
			if (wukongTimer.mWorkState != null) {
				return wukongTimer.mWorkState.isOnoff() ?
						getTimerOnAction(wukongTimer.mWorkState) :
						ThemeManager.getString(R.string.cmtm_action_off);
			}
		}
		return super.parseAction(timer);
	}

	/**
	 * Builds the "on" text as the on-string, a space, the mode name, a space and the temperature
	 * from UiUtils. A null work state yields an empty string, though parseAction never passes
	 * null.
	 */
	private String getTimerOnAction(ClibWukongWorkState work) {
		StringBuilder sb = new StringBuilder();
		if (work != null) {
			sb.append(ThemeManager.getString(R.string.cmtm_action_on));
			sb.append(" ");

			// mode values: 0 auto, 1 cold, 2 hum, 3 wind, 4 hot
			switch (work.getMode()) {
				case 0:
					sb.append(ThemeManager.getString(R.string.cmac_mode_auto));
					break;
				case 1:
					sb.append(ThemeManager.getString(R.string.cmac_mode_cold));
					break;
				case 2:
					sb.append(ThemeManager.getString(R.string.cmac_mode_hum));
					break;
				case 3:
					sb.append(ThemeManager.getString(R.string.cmac_mode_wind));
					break;
				case 4:
					sb.append(ThemeManager.getString(R.string.cmac_mode_hot));
					break;
				// A mode outside 0 to 4 adds no name, but both spaces are still added, so the
				// on-string and the temperature end up two spaces apart.
				default:
					break;
			}
			sb.append(" ");

			sb.append(UiUtils.TempHum.getCentTempDesc(work.getTemp()));
		}
		return sb.toString();
	}

}
