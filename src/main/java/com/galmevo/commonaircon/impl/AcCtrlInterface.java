package com.galmevo.commonaircon.impl;

/**
 * 空调控制接口
 *
 */
public interface AcCtrlInterface {

    /**
     * 设置空调模式
     *
     * @param mode 模式值
     * @return 错误码
     */
    int setMode(byte mode);

    /**
     * 设置空调风速
     *
     * @param wind 风速值
     * @return 错误码
     */
    int setWind(byte wind);

    /**
     * 设置空调风向
     *
     * @param wind 风向值
     * @return 错误码
     */
    int setWindDirect(byte wind);

    /**
     * 设置空调温度
     *
     * @param temp 温度值
     * @return 错误码
     */
    int setTemp(byte temp);

    /**
     * 开关
     *
     * @param bPower 开关值
     * @return 错误码
     */
    int setPower(boolean bPower);
}
