/*
 * Puts one or more devices behind the shortcut power interface. Support and the current setting
 * come from the first device, in list order, whose info reports support. The command, however,
 * goes to every device in the list.
 */
package com.galmevo.wukong.impl;

import android.support.annotation.NonNull;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukong.data.WukongInfo;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.List;

/**
 * 悟空秒开设备的秒开功能实现类
 */
public class WukongShortcutPowerImpl implements ShortcutPowerImpl {
    /**
     * Filled only by the constructors, and its order decides which device getShortcutPower answers
     * from.
     */
    private List<WukongDev> mWukongDev = new ArrayList<>();

    public WukongShortcutPowerImpl(@NonNull WukongDev dev) {
        mWukongDev.add(dev);
    }

    public WukongShortcutPowerImpl(@NonNull List<? extends WukongDev> devs) {
        mWukongDev.addAll(devs);
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        for (WukongDev wukongDev : mWukongDev) {
            WukongInfo wukongInfo = wukongDev.getWukongInfo();
            if (wukongInfo != null && wukongInfo.mIsSupportShortcutPower) {
                return wukongInfo.mShortcutPower;
            }
        }
        // Null when no device has info or none of them reports support.
        return null;
    }

    @Override
    public boolean isSupportShortcutPower() {
        for (WukongDev wukongDev : mWukongDev) {
            WukongInfo wukongInfo = wukongDev.getWukongInfo();
            if (wukongInfo != null && wukongInfo.mIsSupportShortcutPower) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int sendShortcutPowerCmd(boolean isProcKey, boolean isEnable, int endTime) {
        // 向所有悟空设备下发秒开命令
        for (WukongDev wukongDev : mWukongDev) {
            // Sent to each device whether or not it reports support, and the native result is not
            // checked.
            Clib.jniDevShortcutPower(wukongDev.getHandle(), isProcKey, isEnable, endTime);
        }
        // Always 0, whatever the per-device calls did.
        return 0;
    }
}
