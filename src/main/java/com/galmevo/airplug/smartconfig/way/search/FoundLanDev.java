/*
 * Wraps a probed LAN device with a check state that starts UNCHECKED. Equality compares serial
 * numbers only, so list contains() in LanDevCheck treats any wrapper with a known serial as
 * already seen. Type support is asked of the device-type callback held by ShareData, passing
 * dev_type and ext_type.
 */
package com.galmevo.airplug.smartconfig.way.search;

import android.support.annotation.NonNull;

import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.devtype.ShareData;
import com.galmevo.airplug.smartconfig.way.impl.ICheckState;

public class FoundLanDev {
    private ICheckState.DeviceCheck mCheckState = ICheckState.DeviceCheck.UNCHECKED;
    private LanDevInfo mLanDevInfo;

    public FoundLanDev(@NonNull LanDevInfo lanDevInfo) {
        mLanDevInfo = lanDevInfo;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof FoundLanDev && ((FoundLanDev) o).getSn() == getSn();
    }

    public ICheckState.DeviceCheck getCheckState() {
        return mCheckState;
    }

    public long getSn() {
        return mLanDevInfo.dev_sn;
    }

    public boolean isCheckOkDev() {
        return mCheckState == ICheckState.DeviceCheck.CHECK_YES;
    }

    public boolean isSupportType() {
        return ShareData.getDevTypeCallback().isSupportDev(mLanDevInfo.dev_type, mLanDevInfo.ext_type);
    }

    public boolean needCheckDev() {
        return false;
    }

    /**
     * A null state is ignored, keeping the current one.
     */
    public void setCheckState(@NonNull ICheckState.DeviceCheck state) {
        if (state != null) {
            mCheckState = state;
        }
    }

    @Override
    public String toString() {
        return mLanDevInfo.toString();
    }
}
