/*
 * Contract for a provisioning method: start and stop it, name it, and fetch the device it
 * provisioned.
 */
package com.galmevo.wukit.smartconfig.way;

import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;

public interface SmartConfigInterface {

    /**
     * 开始配网
     */
    void start();

    /**
     * 停止配网
     */
    void stop();

    /**
     * 配网成功后返回的设备
     *
     * @return 返回设备实现类， 为空表示配网失败
     */
    SmartConfigDevicesInterface getSuccessDevices();

    String getConfigerName();
}
