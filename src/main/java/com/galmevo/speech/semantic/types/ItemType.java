package com.galmevo.speech.semantic.types;

/**
 * 语义词条类型
 */
public enum ItemType {
    /** 无类型 */
    ITEM_NONE,
    /** 动作: 打开, 关闭, 布防, 撤防, 执行 */
    ITEM_ACTION,
    /** 设备类别: 灯, 插座, 空调, 灯组名 */
    ITEM_DEV_TYPE,
    /** 设备昵称 */
    ITEM_DEV_NICK_NAME,
    /** 标签名 */
    ITEM_TAG_NAME,
    /** 情景(联动规则, 面板情景) */
    ITEM_SCENE,
    /** 参数: 温度, 模式, 颜色, 亮度, 色温, 风速 */
    ITEM_PARAM,
    /** 所有设备 */
    ITEM_ALL
}
