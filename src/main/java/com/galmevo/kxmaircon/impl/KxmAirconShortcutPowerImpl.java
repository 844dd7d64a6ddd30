/*
 * Adapts a KxmAirconDev to ShortcutPowerImpl: support and current state come from the device, and
 * commands go to Clib.jniDevShortcutPower with the device's handle.
 */
package com.galmevo.kxmaircon.impl;

import android.support.annotation.NonNull;

import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

/**
 * 温控设备的秒开功能实现类
 */
public class KxmAirconShortcutPowerImpl implements ShortcutPowerImpl {
    private KxmAirconDev mKxmDev;

    public KxmAirconShortcutPowerImpl(@NonNull KxmAirconDev dev) {
        mKxmDev = dev;
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        // Null when the device lacks the feature, so the device's getter is called only for
        // devices that support it.
        return mKxmDev.supportShortcutPower() ? mKxmDev.getShortcutPower() : null;
    }

    @Override
    public boolean isSupportShortcutPower() {
        return mKxmDev.supportShortcutPower();
    }

    @Override
    public int sendShortcutPowerCmd(boolean isProcKey, boolean isEnable, int endTime) {
        // The three arguments pass through unchanged, and the JNI result is returned as is.
        return Clib.jniDevShortcutPower(mKxmDev.getHandle(), isProcKey, isEnable, endTime);
    }
}
