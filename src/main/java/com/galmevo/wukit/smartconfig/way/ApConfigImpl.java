/*
 * Hotspot-based provisioning. start opens a phone hotspot after the base start, and doStartCmd
 * hands the target SSID and password to the native hotspot command. At the wait point the hotspot
 * is closed and Wi-Fi reopened so the device can be found on the LAN; stop does the same if Wi-Fi
 * is off.
 */
package com.galmevo.wukit.smartconfig.way;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.smartconfig.SmartConfigEventMapper;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class ApConfigImpl extends BaseWifiDevConfig {

    public static final int DEF_TOTAL_TIME = 80;
    /**
     * With 80 s in total, the hotspot phase lasts until 30 s remain.
     */
    public static final int DEF_WAIT_TIME = 30;

    private static final String DEF_AP_SSID = "ap_config";
    private static final String DEF_AP_PASSWORD = "smartconfig";

    public ApConfigImpl(String name) {
        super(name);
        setConfigTime(DEF_TOTAL_TIME, DEF_WAIT_TIME);
    }

    @Override
    public int doStartCmd() {
        Log.SmartConfig.d("do ap start cmd");
        return KitRs.clibRsMap(Clib.jniStartSmartConfigHotSpot(mWifiOccSsid, mWifiPassword));
    }

    @Override
    public int doStopCmd() {
        Log.SmartConfig.d("do ap stop cmd");
        return Clib.jniStopSmartConfig();
    }

    @Override
    public void start() {
        super.start();
        // The base start has already reported SC_EVENT_CONFIG_ERR_SSID for a null SSID.
        if (mWifiOccSsid == null) {
            return;
        }

        Log.SmartConfig.d("do open ap and close wifi");
        if (SysUtils.Net.isWiFiEnable()) {
            SysUtils.Net.saveWiFiConfig();
        }

        if (!SysUtils.Net.startWiFiAp(DEF_AP_SSID, DEF_AP_PASSWORD)) {
            notifyState(SmartConfigEventMapper.SC_EVENT_CONFIG_FAILED_OPEN_AP);
        }
    }

    @Override
    public void stop() {
        super.stop();

        Log.SmartConfig.d("do close ap and open wifi");
        SysUtils.Net.closeWiFiAp();
        if (!SysUtils.Net.isWiFiEnable()) {
            SysUtils.Net.openWiFi();
        }
    }

    @Override
    public void waitDeviceConnect() {
        super.waitDeviceConnect();

        Log.SmartConfig.d("do close ap and open wifi");
        int state = -1;
        // Single-pass loop used as a breakable block: success returns, and the first failed step
        // breaks out with its code, which is dispatched as the state.
        do {
            if (!SysUtils.Net.closeWiFiAp()) {
                state = 333;
                break;
            }
            if (!SysUtils.Net.openWiFi()) {
                state = 334;
                break;
            }
            return;
        } while (false);
        notifyState(state);
    }
}
