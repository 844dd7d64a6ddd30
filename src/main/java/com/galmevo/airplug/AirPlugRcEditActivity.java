/*
 * Lets the user rename the device's remote. The edit box starts with the remote's current name,
 * and a title-bar save button sends the trimmed name to the device.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * 遥控的编辑页：修改插座上遥控的名称，参数同匹配页
 */
public class AirPlugRcEditActivity extends BaseActivity {
    private int mHandle;
    private EditText mEdtName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        mEdtName = new EditText(this);
        setContentView(mEdtName);
        setTitle(getString(R.string.rc_rename));
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        // Any link in this chain may be absent, for example when the device is unknown or has no
        // remote; the box then starts empty.
        if (dev != null && dev.airPlug != null && dev.airPlug.priv_rc != null) {
            mEdtName.setText(dev.airPlug.priv_rc.name);
        }
        addTitleButton(getString(R.string.common_save), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = mEdtName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    AlertToast.showAlert(AirPlugRcEditActivity.this, getString(R.string.common_input_name));
                } else if (CLib.ClRcChangeName(mHandle, name) == 0) {
                    finish();
                } else {
                    AlertToast.showAlert(AirPlugRcEditActivity.this, getString(R.string.sys_dev_offline));
                }
            }
        });
    }
}
