/*
 * Configures the linked controller's smart thermostat by filling in the hooks of
 * CommSmartThermostatActivity: a two-entry mode list (heat 0, cold 1), the 5 to 35 range, schedule
 * and temperature defaults, and the device's current AcTempCtrl. refreshTempCtrl also caches the
 * device's thermostat info, which getModeIdByRoomtemp later reads. sendCmd writes an edited
 * AcTempCtrl to the device through CLib.
 */
package com.galmevo.linkon;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LinkonThermostatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSmartThermostatActivity;

import java.util.ArrayList;

/**
 * 联控器智能温控选择界面
 */
public class LinkonSmartTempActivity extends CommSmartThermostatActivity {

	/**
	 * Stays null until refreshTempCtrl finds the device; getModeIdByRoomtemp then falls back to
	 * heat.
	 */
	private LinkonThermostatInfo thermostInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<String> modeList = new ArrayList<String>();
		modeList.add(getString(R.string.eq_air_btn_hot));
		modeList.add(getString(R.string.eq_air_btn_cold));
		ArrayList<Byte> modeValueList = new ArrayList<Byte>();
		modeValueList.add((byte) 0);
		modeValueList.add((byte) 1);
		// Labels and values are matched by index, so heat pairs with 0 and cold with 1, the same
		// mapping LinkonSettingActivity.getStringIdByMode uses.
		setModeStringList(modeList, modeValueList, false);
		
		super.onCreate(savedInstanceState);

	}
	
	@Override
	protected AcTempCtrl refreshTempCtrl() {
	    DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null && dev.com_udp_info != null) {
		    thermostInfo = (LinkonThermostatInfo) dev.com_udp_info
			    .device_info;
		    // The thermostat info is cached even when no control data exists yet, so
		    // room-temperature mode selection still works.
		    if (!dev.com_udp_info.has_utc_temp_ctrl_data)
			return null;
		    return dev.com_udp_info.tac;
		}
		return null;
	}

	@Override
	protected int sendCmd(AcTempCtrl tac) {
		int ret = 0;
		// Without permission code 2601, nothing is sent and 0 is returned.
		if(!PermissionManager.checkPermission(2601)) {
			return ret;
		}
		
		ret = CLib.ClCommSetTempCtrl(handle, tac);
		return ret;
	}

	@Override
	protected int getTempRangValue(boolean isMax) {
		if (isMax) {
			return 35;
		} else {
			return 5;
		}
	}

	@Override
	protected boolean isFirstMode(byte mode) {
		// Only mode 1 counts as the second mode; getModeByIsFirstMode below gives the inverse
		// mapping.
		if (mode == 1)
			return false;
		else
			return true;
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
	protected byte getModeByIsFirstMode(boolean isFirst) {
		return isFirst ? (byte) 0 : (byte) 1;
	}

	@Override
	protected byte getDefaultMode() {
		return 0;
	}

	@Override
	protected byte getModeIdByRoomtemp() {
		// A room at 20 degrees or above (house_temp is in tenths) picks mode 1 (cold); below that,
		// or with no thermostat info, mode 0 (heat).
		boolean isHot = thermostInfo == null ? false
				: (thermostInfo.stat.house_temp >= 200 ? true : false);
		return isHot ? (byte) 1 : (byte) 0;
	}

}
