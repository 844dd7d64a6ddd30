package com.galmevo.kxmaircon.dev;

/**
 * 温控设备控制接口。
 * 设备对象若支持以下控制，需要实现此接口。
 *
 */
public interface IKxmAirconCtrl {

    /**
     * Command codes passed as cmd to ctrlKxmAircon. Callers in this package treat a return of 0 as
     * success.
     */
    byte ACTION_ONOFF = 1; // 开关机
    byte ACTION_MODE = 2; // 模式切换

    byte ACTION_TEMP = 3; // 温度设置
    byte ACTION_FS = 4; // 风速调节
    byte ACTION_EC = 5;

    /**
     * 控制温控设备。
     *
     * @param cmd 控制命令
     * @param value 命令参数
     * @return 控制结果
     */
    int ctrlKxmAircon(byte cmd, byte value);
}
