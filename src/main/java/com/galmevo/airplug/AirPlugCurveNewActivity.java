/*
 * Shows a two-curve chart of a device's room temperature and humidity over 24 hourly points, with
 * the x axis labelled 0 to 23. onCreate builds the chart and draws it once through refreshCurve.
 * refreshCurve looks the device up by the "handle" extra and feeds curve 0 with room temperature
 * and curve 1 with humidity. CallbackHandler repeats the refresh whenever an event names the same
 * handle, so the chart follows the device's updates.
 */
package com.galmevo.airplug;

import android.os.Bundle;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Line24Hour;
import com.ixnezo.utils.MyUtils;
import com.galmevo.view.custom.ChartTemperHum;

/**
 * 悟空的24小时室温与湿度曲线
 */
public class AirPlugCurveNewActivity extends BaseActivity {
    private int mHandle;
    private ChartTemperHum mChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        mChart = new ChartTemperHum(this);
        setContentView(mChart);
        setTitle(getString(R.string.curve_title));
        String[] hours = new String[24];
        for (int i = 0; i < 24; i++) {
            hours[i] = String.valueOf(i);
        }
        mChart.setXMainDesps(hours);
        mChart.setCurveCount(2);
        refreshCurve();
    }

    /**
     * Copies the line's values one by one into a new float array of the same length. A missing or
     * invalid line, or one without data, gives a zero-length array.
     */
    private static float[] toData(Line24Hour line) {
        if (line == null || !line.is_valid || line.data == null) {
            return new float[0];
        }
        float[] data = new float[line.data.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = line.data[i];
        }
        return data;
    }

    private void refreshCurve() {
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        AirPlug airPlug = dev == null ? null : dev.airPlug;
        if (airPlug == null) {
            return;
        }
        mChart.setData(0, toData(airPlug.room_temp_line));
        mChart.setData(1, toData(airPlug.humi_line));
        mChart.invalidate();
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        if (handle == mHandle) {
            refreshCurve();
        }
    }
}
