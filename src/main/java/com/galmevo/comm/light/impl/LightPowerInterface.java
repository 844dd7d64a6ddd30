package com.galmevo.comm.light.impl;

/**
 * 开关相关接口
 * 
 *
 */
public interface LightPowerInterface {
    /**
     * 设置灯的开关
     * 
     * @param power - <br>true 开灯
     *            <br>false 关灯
     * @return 非0表示 发送操作成功
     */
    public int setPower(boolean power);

    /**
     * 获取灯的开关状态
     * @return <br>true 开状态
     * <br>false 关状态
     */
    public boolean getPower();
}
