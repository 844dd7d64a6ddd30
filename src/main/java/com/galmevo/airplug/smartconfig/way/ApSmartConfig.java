/*
 * Runs a provisioning round through a phone hotspot. start() first runs the base start, which
 * checks the SSID and sends the router details. It then calls saveCurwificonfig if Wi-Fi is on and
 * raises a hotspot with fixed credentials. waitDeviceConnect() closes the hotspot and reopens
 * Wi-Fi. stop() does the same teardown from any state. Each hotspot or Wi-Fi failure sets ERROR
 * and returns its own IConfigState code.
 */
package com.galmevo.airplug.smartconfig.way;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.WifiConnect;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.smartconfig.way.impl.IConfigState;

public class ApSmartConfig extends BaseSmartConfig {

    /**
     * Fixed hotspot SSID and password used by start(); these are separate from the router
     * credentials given to setWifiInfo().
     */
    private static final String DEF_AP_SSID = "ap_config";
    private static final String DEF_AP_PASSWORD = "smartconfig";

    private WifiConnect mWifiConnect;

    public ApSmartConfig() {
        mWifiConnect = new WifiConnect(CLibApplication.getAppContext());
    }

    @Override
    public int start() {
        // A non-zero result here has already gone through notifyState(), so it returns before any
        // Wi-Fi or hotspot change.
        int res = super.start();
        if (res != 0) {
            return res;
        }

        if (mWifiConnect.isWifiEnabled()) {
            // Saved only while Wi-Fi is enabled, and before the hotspot is started.
            mWifiConnect.saveCurwificonfig();
        }

        if (!mWifiConnect.stratWifiAp(DEF_AP_SSID, DEF_AP_PASSWORD)) {
            // 启动热点失败
            mState = State.ERROR;
            return IConfigState.STATE_FAILED_START_AP;
        }

        return res;
    }

    @Override
    protected int startSendDp() {
        // Sends the router SSID bytes and password through the native hotspot routine; the base
        // treats any non-zero return as a start failure.
        return CLib.ClSmartMbroadcastConfigStartHotspotRaw(mWifiOccSsid, mWifiPassword);
    }

    @Override
    public void stop() {
        // The base stops sending and sets STOPPED first; the close result is ignored here, unlike
        // in waitDeviceConnect().
        super.stop();
        mWifiConnect.closeWifiAp();

        if (!mWifiConnect.isWifiEnabled()) {
            mWifiConnect.openWifi();
        }
    }

    @Override
    public int waitDeviceConnect() {
        // Returns early unless the state was STARTED; on success the base has stopped sending and
        // set WAITING, so a failure below turns WAITING into ERROR.
        int res = super.waitDeviceConnect();
        if (res != 0) {
            return res;
        }

        if (!mWifiConnect.closeWifiAp()) {
            // 关闭热点失败
            mState = State.ERROR;
            return IConfigState.STATE_FAILED_CLOSE_AP;
        }

        // Wi-Fi is opened only after the hotspot has closed.
        if (!mWifiConnect.openWifi()) {
            // 打开wifi失败
            mState = State.ERROR;
            return IConfigState.STATE_FAILED_START_WIFI;
        }

        return res;
    }
}
