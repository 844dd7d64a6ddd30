package com.galmevo.timer;

/**
 * One entry point to a device's timer data, extra operations and UI text.
 */
public interface TimerDev {

    /**
     * 获取定时器基础解析
     * @return 基础数据解析接口
     */
    TimerInterface getTimerInterface();

    /**
     * 获取定时器扩展的操作接口
     * @return 扩展接口
     */
    TimerExtraInterface getTimerExtraInterface();

    /**
     * 获取UI数据处理接口
     * @return UI数据接口
     */
    TimerUiParser getTimerParser();
}
