package com.galmevo.speech.semantic.types;

/**
 * 语音控制的设备类别, 每个类别对应一类控制器
 */
public enum DevType {
    /** 无类别 */
    DEV_NONE,
    /** 所有设备 */
    DEV_ALL,
    /** 灯 */
    DEV_LIGHT,
    /** 灯组 */
    DEV_LIGHT_GROUP,
    /** 插座 */
    DEV_SOCKET,
    /** 空调 */
    DEV_AIRCON,
    /** 摄像头 */
    DEV_CAMERA,
    /** 甲醛检测仪 */
    DEV_CH2O,
    /** 窗帘 */
    DEV_CURTAIN,
    /** 网关 */
    DEV_GATEWAY,
    /** 温控阀 */
    DEV_HEATING,
    /** 人体感应 */
    DEV_INDUCTION,
    /** 门锁 */
    DEV_LOCK,
    /** 门磁 */
    DEV_MAGNET,
    /** 智能盒子 */
    DEV_BOX,
    /** 声光报警器 */
    DEV_SOUND_LIGHT,
    /** 电视遥控 */
    DEV_WK_RC_TV,
    /** 机顶盒遥控 */
    DEV_WK_RC_STB,
    /** 灯遥控器 */
    DEV_LIGHT_RC,
    /** 开关面板 */
    DEV_SWITCH_PANNEL,
    /** 风扇灯 */
    DEV_SWITCH_FANLAMP,
    /** 智能开关 */
    DEV_SMART_SWITCH
}
