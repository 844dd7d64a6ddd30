package com.galmevo.mcbbodysensor.dev.impl;

/**
 * 低能耗人体传感器控制接口
 *
 */
public interface BdsrCtrlInterface {
    /**
     * 设置布防、撤防类型
     *
     * @param isGuard 是否为布防
     * @return 错误码
     */
    public int setGuard(boolean isGuard);
}
