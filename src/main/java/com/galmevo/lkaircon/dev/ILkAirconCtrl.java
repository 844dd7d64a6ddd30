package com.galmevo.lkaircon.dev;

/**
 * Values below are passed as the action byte of ctrlLkAircon.
 */
public interface ILkAirconCtrl {

    /**
     * 设备操作命令定义
     */
    byte ACT_POWER = 0;// 开关机
    byte ACT_LOCK = 1;// 锁定/解锁
    byte ACT_WORK_MODE = 2;// 设置工作模式
    byte ACT_RUNNING_MODE = 3;// 设置运行模式
    byte ACT_WIND_SPEED = 4;// 设置风速
    byte ACT_TEMP = 5;// 设置温度

    /**
     * 控制空调
     *
     * @param action 控制动作
     * @param value 控制值
     * @return 控制结果
     */
    int ctrlLkAircon(byte action, int value);
}
