package com.galmevo.speech.semantic.types;

/**
 * 语音控制的动作类型
 */
public enum ActionType {
    /** 没有动作 */
    ACTION_NONE,
    /** 打开 */
    ACTION_ON,
    /** 关闭 */
    ACTION_OFF,
    /** 布防 */
    ACTION_ARM,
    /** 撤防 */
    ACTION_DISARM,
    /** 执行情景 */
    ACTION_EXECUTE,
    /** 刷新(检测) */
    ACTION_REFRESH,
    /** 设置空调温度或模式 */
    ACTION_SET_AIR_CON,
    /** 设置灯光颜色 */
    ACTION_SET_COLOR,
    /** 设置灯光亮度 */
    ACTION_SET_BRIGHT,
    /** 设置灯光色温 */
    ACTION_SET_COLOR_TEMP,
    /** 设置灯光颜色和亮度 */
    ACTION_SET_COLOR_AND_BRIGHT,
    /** 设置灯光亮度和色温 */
    ACTION_SET_BRIGHT_AND_COLOR_TEMP,
    /** 设置风扇风速 */
    ACTION_SET_FAN_SPEED
}
