/*
 * Keeps the serial numbers of devices already prompted for upgrade in memory only, so the set
 * starts empty each time the process starts; access is synchronized.
 */
package com.ixnezo.utils;

import java.util.HashSet;

/**
 * 记录本次运行中已经提示过升级的设备, 每台设备只提示一次。
 */
public class DevUpgradeRunCheck {
    private static DevUpgradeRunCheck sInstance;
    private final HashSet<Long> mCheckedSns = new HashSet<>();

    public static synchronized DevUpgradeRunCheck getInstance() {
        if (sInstance == null) {
            sInstance = new DevUpgradeRunCheck();
        }
        return sInstance;
    }

    public synchronized boolean findCheckedDev(long sn) {
        return mCheckedSns.contains(sn);
    }

    public synchronized void addCheckedDev(long sn) {
        mCheckedSns.add(sn);
    }
}
