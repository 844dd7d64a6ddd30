/*
 * Supplies the linked-controller values CommTemperSetActivity needs for the temperature-curve
 * page: heat and cold labels mapped to 0 and 1, a 5 to 35 range, default values, and a sendCmd
 * that writes the curve through CLib after a permission check.
 */
package com.galmevo.linkon;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.permission.PermissionManager;
import com.galmevo.airplug.R;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

/**
 * 联控器温度曲线设置界面
 */
public class LinkonTempcurveActivity extends CommTemperSetActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ArrayList<String> modeList = new ArrayList<String>();
		modeList.add(getString(R.string.eq_air_btn_hot));
		modeList.add(getString(R.string.eq_air_btn_cold));
		ArrayList<Byte> modeValueList = new ArrayList<Byte> ();
		modeValueList.add((byte)0);
		modeValueList.add((byte)1);
		setModeStringList(modeList,modeValueList,false);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected byte getDefaultMode(DevInfo dev) {
		return 0;
	}

	@Override
	protected int getDefaultTempValue() {
		return 5;
	}

	@Override
	protected byte getDefTempByteMode(byte mode) {
		// Returns 26 for every mode.
		return 26;
	}

	@Override
	protected int sendCmd(AcTempCurve acTempCurve) {
		int ret = 0;
		// Without permission code 2601, nothing is sent and 0 is returned.
		if(!PermissionManager.checkPermission(2601)) {
			return ret;
		}
		
		ret = CLib.ClCommSetTempCurv(handle, acTempCurve);
		return ret;
	}

	@Override
	protected int getTempMinValue() {
		return 5;
	}

	@Override
	protected int getTempMaxValue() {
		return 35;
	}

}
