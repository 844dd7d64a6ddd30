package com.galmevo.wukit.smartconfig.login;

import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;

/**
 * @类说明: 设备登录接口
 */
public interface DeviceLoginInterface {

    /**
     * 是否在登录中
     * @return  true在，false未登录
     */
    boolean isLogging();

    /**
     * 开始登录设备
     *
     * @param dev 设备
     */
    void startLogin(SmartConfigDevicesInterface dev);

    /**
     * 停止登录
     */
    void stopLogin();
}
