/*
 * Adapts one device or a list of devices to the shortcut power interface, acting only on
 * center-controller sub-devices. Support and power data come from the first sub-device that
 * supports shortcuts, while the command is sent to every sub-device in the list.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.centercontroller.data.CenterCtrlInfo;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 中控子设备通用特征快捷开关静态数据提供接口实现</p >
 *
 */
public class SubCtrlDevShortcutPowerImpl implements ShortcutPowerImpl {

    /**
     * Filled only by the constructors; entries may be null, which the instanceof checks skip.
     */
    private List<BaseDev> mDev = new ArrayList<>();

    public SubCtrlDevShortcutPowerImpl(@NonNull BaseDev dev) {
        mDev.add(dev);
    }

    public SubCtrlDevShortcutPowerImpl(@NonNull List<? extends BaseDev> list) {
       mDev.addAll(list);
    }

    /**
     * The first supporting sub-device in list order wins; null when none supports it.
     */
    @Override
    public ClibShortcutPower getShortcutPower() {
        for (BaseDev item : mDev) {
            if (item != null && item instanceof AbsSubCtrlDev) {
                AbsSubCtrlDev dev = (AbsSubCtrlDev) item;
                if (dev.isSupportShortcutPower()) {
                    return dev.getShortcutPower();
                }
            }
        }
        return null;
    }

    @Override
    public boolean isSupportShortcutPower() {
        for (BaseDev item : mDev) {
            if (item != null && item instanceof AbsSubCtrlDev) {
                AbsSubCtrlDev dev = (AbsSubCtrlDev) item;
                if (dev.isSupportShortcutPower()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends through the native call with each sub-device's handle and id, without checking
     * shortcut support, and returns 0 whatever the native calls did.
     */
    @Override
    public int sendShortcutPowerCmd(boolean isPaired, boolean isOn, int seq) {
        for (BaseDev item : mDev) {
            if (item instanceof AbsSubCtrlDev) {
                CenterCtrlInfo.jniDevShortcutPower(
                        item.getHandle(), ((AbsSubCtrlDev) item).getId(), isPaired, isOn, seq);
            }
        }
        return 0;
    }
}
