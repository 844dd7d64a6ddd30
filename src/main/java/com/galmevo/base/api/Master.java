/*
 * Device that owns slave devices, looked up by SN or by handle. The default canMcbSlaveUpgrade
 * asks the shared upgrade manager using this device's own handle, so implementers only need to
 * supply the inherited getHandle.
 */
package com.galmevo.base.api;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.dev.DevInterface;

import java.util.List;

/**
 * 主设备的接口类
 */

public interface Master extends DevInterface {

    /**
     * 获取指定SN的子设备数据
     */
    Slave getSlave(long sn);

    /**
     * 获取指定句柄的子设备数据
     */
    Slave getSlave(int handle);

    /**
     * 获取所有子设备
     */
    List<Slave> getAllSlaves();

    /**
     * 子设备是否可升级
     */
    default boolean canMcbSlaveUpgrade() {
        return ShareData.sUpgradeManager.canMcbSlaveUpgrade(getHandle());
    }
}
