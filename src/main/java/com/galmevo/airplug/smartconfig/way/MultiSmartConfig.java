/*
 * Provisioning variant that sends the router SSID bytes and password through a LanDevInfo static
 * call, together with a total config time that defaults to 120.
 */
package com.galmevo.airplug.smartconfig.way;

import com.ixnezo.clib.LanDevInfo;

public class MultiSmartConfig extends BaseSmartConfig {

    private int mTotalConfigTime = 120;

    public void setTotalConfigTime(int time) {
        mTotalConfigTime = time;
    }

    @Override
    public int startSendDp() {
        return LanDevInfo.startAirKissConfigRawV2(mWifiOccSsid, mWifiPassword, mTotalConfigTime);
    }
}
