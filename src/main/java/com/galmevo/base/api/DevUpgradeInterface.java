package com.galmevo.base.api;

/**
 * 设备升级类接口
 */

public interface DevUpgradeInterface {
    /**
     * @return 设备是否可以升级
     */
    boolean canUpgrade();

    /**
     * @return 是否可以通过网关设备代理升级
     */
    boolean canMcbSlaveUpgrade();

    /**
     * 执行设备升级操作
     *
     * @return 执行效果
     */
    int upgrade();

    /**
     * 获取设备升级进度
     *
     * @return 设备升级进度
     */
    int getUpgradeProgress();
}
