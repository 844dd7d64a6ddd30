/*
 * Lets the user pick one of two panel types for the plug given by dev_handle, using a radio group.
 * The current type is checked when the page opens. A new choice is sent with AcSetPanelType; on
 * success the cached type is updated and the page closes, and on failure the selection is rolled
 * back and the error is shown.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * 切换插座的面板类型(0为空调伴侣，非0为窗机面板)，参数"dev_handle"
 */
public class SwitchSocketTypeActivity extends BaseActivity {
    private int mHandle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("dev_handle", 0);
        final AirPlug airPlug = getAirPlug();
        RadioGroup group = new RadioGroup(this);
        final String[] names = {getString(R.string.socket_type_companion), getString(R.string.socket_type_panel)};
        for (int i = 0; i < names.length; i++) {
            RadioButton rb = new RadioButton(this);
            // Ids 1 and 2 let checkedId map directly to a type: id 1 is type 0 and id 2 is type 1.
            rb.setId(i + 1);
            rb.setText(names[i]);
            group.addView(rb);
        }
        if (airPlug != null) {
            // Any nonzero current type selects the second button.
            group.check(airPlug.current_pan_type == 0 ? 1 : 2);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup g, int checkedId) {
                AirPlug plug = getAirPlug();
                // A device that is offline or doesn't support switching is reported as offline,
                // and the new selection stays checked.
                if (plug == null || !plug.is_support_switch_pan) {
                    AlertToast.showAlert(SwitchSocketTypeActivity.this, getString(R.string.sys_dev_offline));
                    return;
                }
                // Example: tapping the second button gives checkedId 2, which sends type 1.
                byte type = (byte) (checkedId == 1 ? 0 : 1);
                int ret = plug.AcSetPanelType(type);
                if (ret == 0) {
                    plug.current_pan_type = type;
                    finish();
                } else {
                    // The listener is detached while the old button is restored, so check()
                    // doesn't fire this handler again and resend. The same instance is then
                    // reattached.
                    g.setOnCheckedChangeListener(null);
                    g.check(plug.current_pan_type == 0 ? 1 : 2);
                    g.setOnCheckedChangeListener(this);
                    CLib.showRSErro(SwitchSocketTypeActivity.this, ret);
                }
            }
        });
        setContentView(group);
        setTitle(getString(R.string.socket_type_title));
    }

    private AirPlug getAirPlug() {
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        return dev == null || !dev.is_online ? null : dev.airPlug;
    }
}
