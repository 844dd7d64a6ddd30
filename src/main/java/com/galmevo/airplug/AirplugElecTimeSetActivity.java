/*
 * Edits the peak or valley electricity period of a device in whole hours. Two pickers give the
 * start hour (0 to 23) and the length in hours (1 to 24), and both start from the device's stored
 * period. Saving turns both back into minutes, sends them with setPeakTime or setValleyTime, and
 * closes the page on success.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * 峰谷电时段设置："setting_action"为0设峰电时段，否则设谷电时段；选开始小时与持续小时数
 */
public class AirplugElecTimeSetActivity extends BaseActivity {
    private int mHandle;
    private boolean mIsPeak;
    private NumberPicker mStart;
    private NumberPicker mHours;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        // A missing extra also defaults to 0, so the page edits the peak period unless told
        // otherwise.
        mIsPeak = getIntent().getIntExtra("setting_action", 0) == 0;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mStart = buildPicker(root, R.string.elec_time_start, 0, 23);
        mHours = buildPicker(root, R.string.elec_time_hours, 1, 24);
        setContentView(root);
        ElecStatInfo.ElecTime time = getTime();
        if (time != null) {
            // Stored minutes are cut down to whole hours and clamped into the pickers' ranges. For
            // example, a begin of 1350 and a length of 30 minutes give start 22 and length 1,
            // because 30/60 is 0 and is raised to the minimum.
            mStart.setValue(Math.min(23, time.begin_minute / 60));
            mHours.setValue(Math.max(1, Math.min(24, time.last_minute / 60)));
        }
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private NumberPicker buildPicker(LinearLayout root, int titleRes, int min, int max) {
        TextView title = new TextView(this);
        title.setText(titleRes);
        NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        root.addView(title);
        root.addView(picker);
        return picker;
    }

    private AirPlug getAirPlug() {
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        return dev == null ? null : dev.airPlug;
    }

    private ElecStatInfo.ElecTime getTime() {
        AirPlug airPlug = getAirPlug();
        if (airPlug == null || airPlug.elec_stat_info == null) {
            return null;
        }
        return mIsPeak ? airPlug.elec_stat_info.peak_time : airPlug.elec_stat_info.valley_time;
    }

    private void save() {
        AirPlug airPlug = getAirPlug();
        if (airPlug == null) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            return;
        }
        // Hours go back as minutes, so start 22 with 3 hours sends 1320 and 180; any part of an
        // hour in the stored period is lost on save.
        int start = mStart.getValue() * 60;
        int offset = mHours.getValue() * 60;
        int ret = mIsPeak ? airPlug.setPeakTime(mHandle, start, offset) : airPlug.setValleyTime(mHandle, start, offset);
        if (ret == 0) {
            finish();
        } else {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        }
    }
}
