package com.galmevo.comm.light.impl;

/**
 * 白光灯相关接口
 * 
 *
 */
public interface LightCInterface extends LightNightInterface {
    /**
     * 获取灯亮度
     * 
     * @return 范围 0-100
     */
    byte getLightValue();

    /**
     * 调整灯亮度
     * 
     * @param lightValue - 0-100的范围
     * @return 非0表示 发送操作成功
     */
    int setLightValue(byte lightValue);
}
