/*
 * Configures a thermostat's smart constant-temperature schedule by supplying device-specific data
 * to CommSmartThermostatActivity: two modes (heat as 1 and cold as 0), a 16 to 30 range, defaults
 * and the send path.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.KxmThermost;
import com.ixnezo.devtype.ThermostDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

/**
 * 温控器的智能恒温设置界面 (模式: 1制热, 0制冷)
 */
public class VRVSmartThermostatActivity extends CommSmartThermostatActivity {

	private KxmThermost thermost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Labels and values are paired by index, so heat maps to 1 and cold to 0; both lists are
		// set before super.onCreate runs.
		ArrayList<String> modeList = new ArrayList<String>();
		modeList.add(getString(R.string.eq_air_btn_hot));
		modeList.add(getString(R.string.eq_air_btn_cold));
		ArrayList<Byte> modeValueList = new ArrayList<Byte>();
		modeValueList.add((byte) 1);
		modeValueList.add((byte) 0);
		setModeStringList(modeList, modeValueList, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected AcTempCtrl refreshTempCtrl() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		// thermost is refreshed here so getModeIdByRoomtemp reads the current room temperature;
		// null is returned when the device has no schedule data.
		thermost = ThermostDev.getKxmThermostInfo(dev);
		if (dev != null && dev.com_udp_info != null && dev.com_udp_info.has_utc_temp_ctrl_data) {
			return dev.com_udp_info.tac;
		}
		return null;
	}

	@Override
	protected int sendCmd(AcTempCtrl tac) {
		if (!PermissionManager.checkPermission(2501)) {
			// When the permission check fails, nothing is sent and 0 is returned.
			return 0;
		}
		return CLib.ClCommSetTempCtrl(handle, tac);
	}

	@Override
	protected int getTempRangValue(boolean isMax) {
		// The same 16 to 30 range that VRVCtrlActivity enforces on its buttons.
		return isMax ? 30 : 16;
	}

	@Override
	protected boolean isFirstMode(byte mode) {
		return mode == 1;
	}

	@Override
	protected byte getModeByIsFirstMode(boolean isFirst) {
		return isFirst ? (byte) 1 : (byte) 0;
	}

	@Override
	protected int getTimeDefaultStart() {
		return 9;
	}

	@Override
	protected int getTempDefaultEnd() {
		return 18;
	}

	@Override
	protected int getTempDefaultMin() {
		return 23;
	}

	@Override
	protected int getTempDefaultMax() {
		return 26;
	}

	@Override
	protected int getWeekDefault() {
		return 0x3E;
	}

	@Override
	protected byte getDefaultMode() {
		return 1;
	}

	/**
	 * Missing thermostat info also yields 1; for example, room_temp 19 gives 1 and 20 gives 0.
	 */
	@Override
	protected byte getModeIdByRoomtemp() {
		// 室温20度及以上时制冷, 否则制热
		return thermost != null && thermost.room_temp >= 20 ? (byte) 0 : (byte) 1;
	}
}
