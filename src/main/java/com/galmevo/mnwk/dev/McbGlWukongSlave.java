/*
 * Subclass of McbWukongSlave that changes only feature queries and passes the device info straight
 * to its parent. Orientation, on/off check, battery, auto mode, LED open mode and LED smart mode
 * all report false, while address setting reports true.
 */
package com.galmevo.mnwk.dev;

import com.galmevo.wukit.data.DevInfoInterface;

/**
 * <p>Description: 一体机Mini W系列Slave设备类</p>
 */
public class McbGlWukongSlave extends McbWukongSlave {
    public McbGlWukongSlave(DevInfoInterface devInfo) {
        super(devInfo);
    }

    @Override
    public boolean isSupportOrientation() {
        // 不支持方向对正
        return false;
    }

    @Override
    public boolean isSupportOnoffCheck() {
        // 不支持开关检测
        return false;
    }

    @Override
    public boolean isSupportAddrSet() {
        // 支持地址设置
        return true;
    }

    @Override
    public boolean isSupportBattery() {
        // 不支持电量统计
        return false;
    }

    @Override
    public boolean isSupportAutoMode() {
        // 不支持自动模式
        return false;
    }

    @Override
    public boolean isSupportLedOpenMode() {
        // 不支持LED状态
        return false;
    }

    @Override
    public boolean isSupportLedSmartMode() {
        // 不支持LED智能模式
        return false;
    }
}
