/*
 * Shows the city, weather, temperature and air quality reported for the device in the handle extra
 * as plain text. It reads them again whenever a callback names that handle.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.EnvMonitorInfo;
import com.ixnezo.utils.MyUtils;

/**
 * 设备所在城市的天气与空气质量，参数"handle"
 */
public class EnvironmentInfo extends BaseActivity {
    private int mHandle;
    private TextView mText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandle = getIntent().getIntExtra("handle", 0);
        mText = new TextView(this);
        int pad = MyUtils.dip2px(this, 16);
        mText.setPadding(pad, pad, pad, pad);
        setContentView(mText);
        setTitle(getString(R.string.env_info_title));
        refresh();
    }

    private void refresh() {
        EnvMonitorInfo info = CLib.ClEnvMonitorGetInfo(mHandle);
        if (info == null) {
            mText.setText(R.string.info_cannot_get_data);
            return;
        }
        // Missing city, weather or air quality lines are skipped, but the temperature line,
        // formatted by MyUtils.getDisplayTemp, is always added. If no info comes back at all, the
        // cannot-get-data message is shown instead.
        StringBuilder sb = new StringBuilder();
        if (info.city != null) sb.append(info.city).append('\n');
        if (info.weather != null) sb.append(info.weather).append('\n');
        sb.append(MyUtils.getDisplayTemp(this, info.temperature)).append('\n');
        if (info.air_quality != null) sb.append(info.air_quality);
        mText.setText(sb.toString());
    }

    @Override
    protected void CallbackHandler(int event, int handle, int errCode) {
        super.CallbackHandler(event, handle, errCode);
        if (handle == mHandle) {
            refresh();
        }
    }
}
