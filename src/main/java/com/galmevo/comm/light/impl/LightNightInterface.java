package com.galmevo.comm.light.impl;

/**
 * 小夜灯模式相关接口
 * 
 *
 */
public interface LightNightInterface {
    /**
     * 是否为夜灯模式
     * 
     * 
     * @return <br>true 夜灯模式
     * <br>false 非夜灯模式
     */
    public boolean isNightMode();

    /**
     * 设置夜灯模式
     * 
     * 
     * @return 非0表示 发送操作成功
     */
    public int setNightMode();
}
