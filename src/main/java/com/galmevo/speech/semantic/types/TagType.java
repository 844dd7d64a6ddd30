package com.galmevo.speech.semantic.types;

/**
 * 标签类型
 */
public enum TagType {
    /** 无类型 */
    TAG_NONE,
    /** 预置 - 温度环境类 **/
    TAG_DEF_TEMPER,
    /** 预置 - 安防环境类 **/
    TAG_DEF_SECURITY,
    /** 预置 - 照明环境类 **/
    TAG_DEF_LIGHTING,
    /** 预置 - 其他环境类 **/
    TAG_DEF_OTHER,
    /** 自定义类型 */
    TAG_CUSTOM,
}
