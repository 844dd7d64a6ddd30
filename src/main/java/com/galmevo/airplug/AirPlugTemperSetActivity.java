/*
 * Sets up the shared temperature-setting screen for this device with a 16 to 30 degree range,
 * heating and cooling modes and a default for each mode. The finished curve is sent through
 * AirPlug.AcCtrTempCurve.
 */
package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.DevInfo;
import com.galmevo.common.CommTemperSetActivity;

import java.util.ArrayList;

/**
 * 悟空的温度曲线设置：16~30度，制冷默认26度、制热默认20度
 */
public class AirPlugTemperSetActivity extends CommTemperSetActivity {
    private static final int TEMP_MIN = 16;
    private static final int TEMP_MAX = 30;
    private static final int TEMP_COLD_DEF = 26;
    private static final int TEMP_HOT_DEF = 20;

    /** The curve's modes, heating and cooling, set before the page reads them. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ArrayList<String> modes = new ArrayList<String>();
        modes.add(getString(R.string.eq_air_btn_hot));
        modes.add(getString(R.string.eq_air_btn_cold));
        ArrayList<Byte> values = new ArrayList<Byte>();
        // Heating comes first, and each label lines up with the mode value at the same index.
        values.add(AirPlug.MODE_HOT);
        values.add(AirPlug.MODE_COLD);
        setModeStringList(modes, values, false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTempMaxValue() {
        return TEMP_MAX;
    }

    @Override
    protected int getTempMinValue() {
        return TEMP_MIN;
    }

    @Override
    protected int getDefaultTempValue() {
        return TEMP_COLD_DEF;
    }

    @Override
    protected byte getDefTempByteMode(byte deMode) {
        // Heating falls back to 20 degrees; every other mode, including cooling, falls back to 26.
        return (byte) (deMode == AirPlug.MODE_HOT ? TEMP_HOT_DEF : TEMP_COLD_DEF);
    }

    @Override
    protected byte getDefaultMode(DevInfo dev) {
        // Starts on heating only when the device is heating now; a missing plug or any other mode
        // starts on cooling.
        return dev.airPlug != null && dev.airPlug.mode == AirPlug.MODE_HOT ? AirPlug.MODE_HOT : AirPlug.MODE_COLD;
    }

    @Override
    protected int sendCmd(AcTempCurve tempCurve) {
        return AirPlug.AcCtrTempCurve(handle, tempCurve);
    }
}
