/*
 * Holds one temperature-control branch's state, with codes for wind, mode and temperature limits,
 * and builds the main-screen status text. clone copies the shortcut power object but keeps the
 * same timer info reference, so both copies share one timer object.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;

/**
 * 温控支路数据
 */
public class ClibAcCtrlDev implements Cloneable {
	/**
	 * Levels 0 to 4 are fixed wind speeds, and WIND_HIGHER (5) steps up one level.
	 */
	public final static byte WIND_AUTO = 0;
	public final static byte WIND_LOWER = 1;
	public final static byte WIND_LOW = 2;
	public final static byte WIND_MIDD = 3;
	public final static byte WIND_HIGH = 4;
	/** 风速增加一档 */
	public final static byte WIND_HIGHER = 5;

	/**
	 * Mode codes run 1 to 5, and parseModeDesc shows any other code as cold.
	 */
	public final static byte MODE_COLD = 1;
	public final static byte MODE_AREF = 2;
	public final static byte MODE_WIND = 3;
	public final static byte MODE_HOT = 4;
	public final static byte MODE_AUTO = 5;

	/**
	 * ClibAcCtrlStat.getPolicyTemp clamps to 16..32 for brand DAJIN and 16..30 for GELI.
	 */
	public final static byte TEMP_MIN = 16;
	public final static byte TEMP_MAX_DAJIN = 32;
	public final static byte TEMP_MAX_GELI = 30;

	public static String[] memberSequence() {
		// mIsShowMain is left out of this list.
		String[] memberList = {"mId", "mOnOff", "mMode", "mTemp", "mWind", "mRoomTemp", "mShortCutPower", "mTimerInfo"};
		return memberList;
	}

	public byte mId;
	public boolean mOnOff;
	public byte mMode;
	public byte mTemp;
	public byte mWind;
	public byte mRoomTemp;
	public ClibAcShortcutPower mShortCutPower;

	public ClibAcDevTimerInfo mTimerInfo;

	/**
	 * 是否展示在主界面上面
	 */
	public boolean mIsShowMain = false;

	@Override
	public ClibAcCtrlDev clone() throws CloneNotSupportedException {
		ClibAcCtrlDev data = (ClibAcCtrlDev) super.clone();
		// Changing the shortcut power on the copy does not reach the original, but changes to
		// mTimerInfo through either object are seen by both.
		data.mShortCutPower = mShortCutPower == null ? null : mShortCutPower.clone();
		// 定时器信息沿用原引用
		return data;
	}

	public byte getId() {
		return mId;
	}

	public boolean isOnOff() {
		return mOnOff;
	}

	public byte getMode() {
		return mMode;
	}

	public byte getTemp() {
		return mTemp;
	}

	public byte getWind() {
		return mWind;
	}

	public byte getRoomTemp() {
		return mRoomTemp;
	}

	/**
	 * The timer info is returned under its parent type ClibAcCtrlTimerInfo.
	 */
	public ClibAcCtrlTimerInfo getTimerInfo() {
		return mTimerInfo;
	}

	public ClibAcShortcutPower getShortCutPower() {
		return mShortCutPower;
	}

	public void setOnOff(boolean onOff) {
		mOnOff = onOff;
	}

	public void setMode(byte mode) {
		mMode = mode;
	}

	public void setTemp(byte temp) {
		mTemp = temp;
	}

	public void setWind(byte wind) {
		mWind = wind;
	}


	/**
	 * 构建主界面item展示的内容
	 * 该desc包含室温的显示格式
	 *
	 * @param onOff 设备开关状态
	 * @param mode 模式
	 * @param temp 空调温度
	 * @param roomTemp 室温
	 * @param showRoomTemp 是否展示当前室温
	 * @return 开机时为温度和模式，关机时为关机描述，可附加室温
	 */
	public static String buildItemStatDesc(boolean onOff, byte mode,
			int temp, int roomTemp, boolean showRoomTemp) {
		// Example: on, temp 26, MODE_HOT, room 24 with showRoomTemp gives text for 26, two spaces,
		// the hot label, four spaces, the room label and text for 24. When off, the power-off text
		// replaces the first part.
		StringBuilder sb = new StringBuilder();
		if (onOff) {
			sb.append(UiUtils.TempHum.getCentTempDesc(temp));
			sb.append("  ");
			sb.append(parseModeDesc(mode));
		} else {
			sb.append(ThemeManager.getString(R.string.cmac_power_off));
		}
		if (showRoomTemp) {
			sb.append("    ");
			sb.append(ThemeManager.getString(R.string.cmac_room_temp));
			sb.append(UiUtils.TempHum.getCentTempDesc(roomTemp));
		}
		return sb.toString();
	}

	/**
	 * 模式描述，制冷制热自动等
	 *
	 * @param mode 模式
	 * @return 描述
	 */
	public static String parseModeDesc(byte mode) {
		// Every case below sets strRes, so the 0 is never passed on.
		int strRes = 0;
		switch (mode) {
		case ClibAcCtrlDev.MODE_AREF:
			strRes = com.galmevo.commonaircon.R.string.cmac_mode_hum;
			break;
		case ClibAcCtrlDev.MODE_WIND:
			strRes = com.galmevo.commonaircon.R.string.cmac_mode_wind;
			break;
		case ClibAcCtrlDev.MODE_HOT:
			strRes = com.galmevo.commonaircon.R.string.cmac_mode_hot;
			break;
		case ClibAcCtrlDev.MODE_AUTO:
			strRes = com.galmevo.commonaircon.R.string.cmac_mode_auto;
			break;
		case ClibAcCtrlDev.MODE_COLD:
		// Unknown codes such as 0 or 6 fall through here and show as cold.
		default:
			strRes = com.galmevo.commonaircon.R.string.cmac_mode_cold;
			break;
		}
		return ThemeManager.getString(strRes);
	}
}
