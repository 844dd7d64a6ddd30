/*
 * Shows whether the TV or set-top-box remote on a device is matched, and with which code, and
 * offers a button that sends the power key so the user can check the appliance responds. The
 * handle, panel type and remote id come from intent extras. refresh reads the match info through
 * getRcInfo and runs again on every callback for this handle.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;

/**
 * 电视("panel_type"为1)或机顶盒(2)遥控的匹配页：显示是否已匹配及匹配的编码，
 * 可发电源键检验设备是否响应
 */
public class AirPlugRcMatchActivity extends BaseActivity {
    /** 电源键 */
    private static final byte KEY_POWER = 0;

    protected int mHandle;
    protected byte mPanelType;
    protected byte mRcId;
    private TextView mTxtState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mHandle = extras.getInt("handle", 0);
            // Any panel type other than 2, including the default 0 when the extra is missing, is
            // treated as a TV, both for the title and for which info is read.
            mPanelType = extras.getByte("panel_type", (byte) 0);
            mRcId = extras.getByte("rc_id", (byte) 0);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTxtState = new TextView(this);
        Button test = new Button(this);
        test.setText(R.string.rc_test_key);
        test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nonzero return is shown as the device being offline; on success nothing is
                // shown.
                if (CLib.ClRcCtrlKey(mHandle, mRcId, KEY_POWER) != 0) {
                    AlertToast.showAlert(AirPlugRcMatchActivity.this, getString(R.string.sys_dev_offline));
                }
            }
        });
        root.addView(mTxtState);
        root.addView(test);
        setContentView(root);
        setTitle(getString(mPanelType == 2 ? R.string.airplug_rc_match_stb : R.string.airplug_rc_match_tv));
        refresh();
    }

    /**
     * Returns null if the device, its plug data or its remote data is missing, and refresh shows
     * that as unmatched.
     */
    protected RcInfo getRcInfo() {
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (dev == null || dev.airPlug == null || dev.airPlug.priv_rc == null) {
            return null;
        }
        return mPanelType == 2 ? dev.airPlug.priv_rc.stb_info : dev.airPlug.priv_rc.tv_info;
    }

    private void refresh() {
        RcInfo rc = getRcInfo();
        if (rc != null && rc.is_matched) {
            mTxtState.setText(getString(R.string.rc_matched, rc.matched_ir_id));
        } else {
            mTxtState.setText(R.string.rc_unmatched);
        }
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        if (handle == mHandle) {
            refresh();
        }
    }
}
