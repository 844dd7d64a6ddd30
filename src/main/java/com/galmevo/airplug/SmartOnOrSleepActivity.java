/*
 * One switch page serves two settings. The type extra picks smart sleep (true) or smart power-on
 * (false), and that choice sets the label, the field read into the switch and the setter called
 * when the switch changes. The listener is attached only after refresh, so the initial setChecked
 * sends no command.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * 悟空的睡眠模式("type"为true)或智能开机("type"为false)开关
 */
public class SmartOnOrSleepActivity extends BaseActivity {
    private int mHandle;
    private boolean mIsSleep;
    private Switch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        mIsSleep = getIntent().getBooleanExtra("type", false);
        mSwitch = new Switch(this);
        mSwitch.setText(mIsSleep ? R.string.smart_sleep_enable : R.string.smart_on_enable);
        setContentView(mSwitch);
        setTitle(getString(mIsSleep ? R.string.smart_sleep_enable : R.string.smart_on_enable));
        refresh();
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AirPlug airPlug = getAirPlug();
                // When the device is missing or offline, only a toast is shown; the switch keeps
                // its new position and nothing is sent.
                if (airPlug == null) {
                    AlertToast.showAlert(SmartOnOrSleepActivity.this, getString(R.string.sys_dev_offline));
                    return;
                }
                if (mIsSleep) {
                    // The cached flag is set along with sending the command, so a later refresh()
                    // shows the chosen value.
                    airPlug.smart_sleep_enable = isChecked;
                    airPlug.SaAirSetSmartSleep(isChecked);
                } else {
                    airPlug.smart_on_enable = isChecked;
                    airPlug.SaAirSetSmartPowerON(isChecked);
                }
            }
        });
    }

    private AirPlug getAirPlug() {
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        // Returns null both for an unknown handle and for an offline device, so callers treat
        // offline the same as absent.
        return dev == null || !dev.is_online ? null : dev.airPlug;
    }

    private void refresh() {
        AirPlug airPlug = getAirPlug();
        if (airPlug != null) {
            // When the device is absent or offline, the switch keeps its default unchecked state.
            mSwitch.setChecked(mIsSleep ? airPlug.smart_sleep_enable : airPlug.smart_on_enable);
        }
    }
}
