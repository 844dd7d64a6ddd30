/*
 * Adapts an LkAirconDev to ShortcutPowerImpl. The support flag and current setting come from the
 * device, and the command goes through Clib with the device's handle.
 */
package com.galmevo.lkaircon.impl;

import android.support.annotation.NonNull;

import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

/**
 * 空调的快捷定时(秒开)实现类
 */
public class LkAirconShortcutPowerImpl implements ShortcutPowerImpl {
    private LkAirconDev mLkDev;

    public LkAirconShortcutPowerImpl(@NonNull LkAirconDev dev) {
        mLkDev = dev;
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        // Returns null when the device does not support the feature, so callers never see a
        // setting for an unsupported device.
        return mLkDev.supportShortcutPower() ? mLkDev.getShortcutPower() : null;
    }

    @Override
    public boolean isSupportShortcutPower() {
        return mLkDev.supportShortcutPower();
    }

    @Override
    public int sendShortcutPowerCmd(boolean isProcKey, boolean isEnable, int endTime) {
        // The native call's result code is returned unchanged.
        return Clib.jniDevShortcutPower(mLkDev.getHandle(), isProcKey, isEnable, endTime);
    }
}
