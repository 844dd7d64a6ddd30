/*
 * Lets one or several McbLHAirconSlave devices act as a single ShortcutPowerImpl. Reading takes
 * the first supporting device, support means at least one device supports it, and sending goes to
 * every device. Each constructor copies the given slaves into its own list.
 */
package com.galmevo.lhaircon.impl;

import android.support.annotation.NonNull;

import com.galmevo.lhaircon.dev.McbLHAirconSlave;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.wukit.data.ClibShortcutPower;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * 冷暖省电机一键关实现
 */
public class McbLHAirconShortcutTimerImpl implements ShortcutPowerImpl {
    private List<McbLHAirconSlave> mLhSlave;

    public McbLHAirconShortcutTimerImpl(@NonNull McbLHAirconSlave slave) {
        this.mLhSlave = new ArrayList<>();
        this.mLhSlave.add(slave);
    }

    public McbLHAirconShortcutTimerImpl(@NonNull List<McbLHAirconSlave> slaves) {
        this.mLhSlave = new ArrayList<>();
        this.mLhSlave.addAll(slaves);
    }

    @Override
    public ClibShortcutPower getShortcutPower() {
        // 只取当前模块设备列表中的第一个支持的设备
        for (McbLHAirconSlave slave : mLhSlave) {
            // Devices are checked in list order. An empty list, or one where no device supports
            // the feature, returns null.
            if (slave.isSupportShortcutPower())
                return slave.getShortcutPower();
        }
        return null;
    }

    @Override
    public boolean isSupportShortcutPower() {
        // 只要有一个设备支持即支持
        for (McbLHAirconSlave slave : mLhSlave) {
            if (slave.isSupportShortcutPower())
                return true;
        }
        return false;
    }

    @Override
    public int sendShortcutPowerCmd(boolean update, boolean on, int delay) {
        // 直接下发命令
        for (McbLHAirconSlave slave : mLhSlave) {
            // The command goes to every device, including ones that don't support it. Per-device
            // results are ignored, and the method always returns 0.
            MacbeeSlave.jniMacbSetShortcutPower(slave.getHandle(), update, on, delay);
        }
        return 0;
    }
}
