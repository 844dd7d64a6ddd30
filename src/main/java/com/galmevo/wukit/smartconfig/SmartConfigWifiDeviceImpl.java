/*
 * Wraps a device serial number for the smart-config flow: adding it registers the device with the
 * shared data manager under the fixed default password, and its device interface is fetched from
 * that manager by serial on each call.
 */
package com.galmevo.wukit.smartconfig;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.DevInfoInterface;

public class SmartConfigWifiDeviceImpl implements SmartConfigDevicesInterface {
    public static final String DEF_PASSWORD = "123456";
    private long mSn;

    public SmartConfigWifiDeviceImpl(long sn) {
        mSn = sn;
    }

    @Override
    public int addToFramework() {
        return ShareData.sDataManager.addWifiDev(mSn, DEF_PASSWORD);
    }

    @Override
    public DevInfoInterface getDevInterface() {
        return ShareData.sDataManager.cloneInfoInterface(mSn);
    }

    @Override
    public String toString() {
        return "wifiDev:" + mSn;
    }
}
