/*
 * Provisioning that runs the native smart-config command with the target SSID, password and total
 * duration, using the base flow, and only while Wi-Fi is on.
 */
package com.galmevo.wukit.smartconfig.way;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.smartconfig.SmartConfigEventMapper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class MultiConfigImpl extends BaseWifiDevConfig {

    public static final int DEF_TOTAL_TIME = 160;
    /**
     * 160 s in total; the native command is stopped when 15 s remain, leaving that time to find
     * the device.
     */
    public static final int DEF_WAIT_TIME = 15;

    public MultiConfigImpl(String name) {
        super(name);
        setConfigTime(DEF_TOTAL_TIME, DEF_WAIT_TIME);
    }

    @Override
    public int doStartCmd() {
        Log.SmartConfig.d("do multi start cmd");
        // mDurationTime goes to the native call as well as driving the Java timer.
        return KitRs.clibRsMap(Clib.jniStartSmartConfig(
                mWifiOccSsid, mWifiPassword, mDurationTime));
    }

    @Override
    public int doStopCmd() {
        Log.SmartConfig.d("do multi stop cmd");
        return Clib.jniStopSmartConfig();
    }

    @Override
    public void start() {
        // Wi-Fi must be on; otherwise only SC_EVENT_CONFIG_WIFI_UNABLE is reported and nothing
        // starts.
        if (!SysUtils.Net.isWiFiEnable()) {
            notifyState(SmartConfigEventMapper.SC_EVENT_CONFIG_WIFI_UNABLE);
        } else {
            super.start();
        }
    }
}
