/*
 * Wraps one ProbeDevInfo found by LAN search, exposing its serial number and support flag.
 * Equality is by sn only, so wrappers of different probe objects with the same sn are equal.
 */
package com.galmevo.wukit.smartconfig.search;

import android.support.annotation.NonNull;

import com.galmevo.wukit.data.ProbeDevInfo;

/**
 * @类说明: 自己封装的设备信息类
 */
public class FoundLanDev {

    private ProbeDevInfo mLanDevInfo;

    public FoundLanDev(@NonNull ProbeDevInfo lanDev) {
        this.mLanDevInfo = lanDev;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FoundLanDev && ((FoundLanDev) obj).getSn() == getSn();
    }

    public long getSn() {
        return mLanDevInfo.getSn();
    }

    public boolean isSupportType() {
        return mLanDevInfo.isSupport();
    }

    @Override
    public String toString() {
        // A missing digest prints empty subType and extType instead of failing.
        return "sn=" + getSn() + " subType=" + (mLanDevInfo.mDigest != null ? mLanDevInfo.mDigest.mSubtype : "")
                + " extType=" + (mLanDevInfo.mDigest != null ? mLanDevInfo.mDigest.mExttype : "");
    }
}
