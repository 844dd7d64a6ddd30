/*
 * Sets up the shared temperature-curve screen for this thermostat. onCreate registers two modes,
 * heating with value 1 and cooling with value 0, and the overrides give the defaults and the 16–30
 * limits that the parent reads. A curve reaches the library through sendCmd only after the
 * permission check passes.
 */
package com.galmevo.thermost;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

/**
 * 温控器的温度曲线设置界面 (模式: 1制热, 0制冷)
 */
public class VRVTempSetActivity extends CommTemperSetActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<String> modeList = new ArrayList<String>();
		modeList.add(getString(R.string.eq_air_btn_hot));
		modeList.add(getString(R.string.eq_air_btn_cold));
		ArrayList<Byte> modeValueList = new ArrayList<Byte>();
		modeValueList.add((byte) 1);
		modeValueList.add((byte) 0);
		// Called before super.onCreate, so the mode list is already in place when the parent's
		// onCreate runs.
		setModeStringList(modeList, modeValueList, false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected byte getDefaultMode(DevInfo dev) {
		return 1;
	}

	@Override
	protected int getDefaultTempValue() {
		return 16;
	}

	@Override
	protected byte getDefTempByteMode(byte mode) {
		// 制热26度, 制冷24度
		return mode == 1 ? (byte) 26 : (byte) 24;
	}

	@Override
	protected int sendCmd(AcTempCurve tempCurve) {
		// If the permission check fails, this returns 0 without calling ClCommSetTempCurv.
		if (!PermissionManager.checkPermission(2501)) {
			return 0;
		}
		return CLib.ClCommSetTempCurv(handle, tempCurve);
	}

	@Override
	protected int getTempMinValue() {
		// With getTempMaxValue this bounds the selectable range to 16..30, and
		// getDefaultTempValue's 16 sits on the lower bound.
		return 16;
	}

	@Override
	protected int getTempMaxValue() {
		return 30;
	}
}
