/*
 * Turns raw air-conditioner state values into display text: the power flag, mode code,
 * temperatures, and wind speed and direction codes. Each method maps a code to a string resource
 * read through ThemeManager, or formats a temperature through UiUtils.TempHum. The methods are
 * static, keep no state and can be called in any order.
 */
package com.galmevo.commonaircon.ui.utils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.R;

/**
 * 空调对象动态数据辅助类
 */
public final class AcUiUtil {
	/** 提示字符串 */
	public static String buildItemStatDesc(boolean isPower, int acMode, int targetTemp, int roomTemp, boolean showRoomTemp) {
		StringBuilder sb = new StringBuilder();
		int modeStrId = 0;
		if (isPower) {
			// Only modes 1 and 4 add the target temperature after two spaces, so acMode 4 gives
			// the heating text, two spaces, then the temperature. Modes 0, 2 and 3 give the mode
			// name alone.
			switch (acMode) {
			case 0:
				modeStrId = R.string.cmac_mode_auto;
				sb.append(ThemeManager.getString(modeStrId));
				break;
			case 1:
				modeStrId = R.string.cmac_mode_cold;
				sb.append(ThemeManager.getString(modeStrId));
				sb.append("  ");
				sb.append(UiUtils.TempHum.getCentTempDesc(targetTemp));
				break;
			case 4:
				modeStrId = R.string.cmac_mode_hot;
				sb.append(ThemeManager.getString(modeStrId));
				sb.append("  ");
				sb.append(UiUtils.TempHum.getCentTempDesc(targetTemp));
				break;
			case 2:
				modeStrId = R.string.cmac_mode_hum;
				sb.append(ThemeManager.getString(modeStrId));
				break;
			case 3:
				modeStrId = R.string.cmac_mode_wind;
				sb.append(ThemeManager.getString(modeStrId));
				break;
			// An unknown mode adds no mode text here, unlike parseModeDesc, which falls back to
			// auto.
			default:
				break;
			}
		} else {
			// Power off hides mode and target temperature, but the room temperature below is still
			// added when requested.
			modeStrId = R.string.cmac_power_off;
			sb.append(ThemeManager.getString(modeStrId));
		}
		// Four spaces separate the room-temperature part from whatever came before, even when that
		// part is empty.
		if (showRoomTemp) {
			sb.append("    ");
			sb.append(ThemeManager.getString(R.string.cmac_room_temp));
			sb.append(UiUtils.TempHum.getCentTempDesc(roomTemp));
		}
		return sb.toString();
	}
	
	/** 解析空调模式 */
	public static String parseModeDesc(byte acMode) {
		int strId = 0;
		// Codes 1 to 4 pick a mode; every other value, including 0 and negatives, gives the auto
		// text.
		switch (acMode) {
		case 1:
			strId = R.string.cmac_mode_cold;
			break;
		case 3:
			strId = R.string.cmac_mode_wind;
			break;
		case 2:
			strId = R.string.cmac_mode_hum;
			break;
		case 4:
			strId = R.string.cmac_mode_hot;
			break;
		default:
			strId = R.string.cmac_mode_auto;
			break;
		}
		return ThemeManager.getString(strId);
	}
	/** 解析电源状态 */
	public static String parsePowerDesc(boolean isOn) {
		int strId = 0;
		if (isOn) {
			strId = R.string.cmac_power_on;
		} else {
			strId = R.string.cmac_power_off;
		}
		return ThemeManager.getString(strId);
	}
	/** 解析温度显示内容 */
	public static String parseTempDesc(byte acTemp) {
		// The value and unit are joined with no space.
		return UiUtils.TempHum.getDisplayTemp(acTemp) + UiUtils.TempHum.getTempUnit();
	}
	/** 解析风速大小 */
	public static String parseWindDesc(byte acWindSpeed) {
		int strId = 0;
		// 1, 2 and 3 pick high, middle and low; any other code gives the auto text.
		switch (acWindSpeed) {
		case 1:
			strId = R.string.cmac_wind_high;
			break;
		case 2:
			strId = R.string.cmac_wind_middle;
			break;
		case 3:
			strId = R.string.cmac_wind_low;
			break;
		default:
			strId = R.string.cmac_wind_auto;
			break;
		}
		return ThemeManager.getString(strId);
	}
	/** 解析风向 */
	public static String parseWindDirDesc(byte acWindDir) {
		int strId = 0;
		// Only code 1 selects the fixed-direction text; anything else gives the auto-direction
		// text.
		switch (acWindDir) {
		case 1:
			strId = R.string.cmac_wind_dir;
			break;
		default:
			strId = R.string.cmac_wind_dir_auto;
			break;
		}
		return ThemeManager.getString(strId);
	}
}
