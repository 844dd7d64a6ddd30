package com.galmevo.eplug;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * 插座的能耗信息：当前负载功率，随设备上报刷新。参数"handle"与标题"title"
 */
public class PowerManageActivity extends BaseActivity {
    private int mHandle;
    private TextView mTxtPower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        mTxtPower = new TextView(this);
        int pad = MyUtils.dip2px(this, 16);
        mTxtPower.setPadding(pad, pad, pad, pad);
        setContentView(mTxtPower);
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.elec_manage) : title);
        refresh();
    }

    private void refresh() {
        DevInfo dev = MyUtils.getDevByHandle(mHandle, isPhoneUser);
        if (dev == null || !dev.is_online || dev.eplug == null || dev.eplug.elec_info == null) {
            mTxtPower.setText(R.string.sys_dev_offline);
            return;
        }
        mTxtPower.setText(getString(R.string.wuneng_load)
                + MyUtils.getCurPower(this, dev.eplug.elec_info.current_power));
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        if (handle == mHandle) {
            refresh();
        }
    }
}
