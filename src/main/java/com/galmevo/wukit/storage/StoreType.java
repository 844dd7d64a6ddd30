package com.galmevo.wukit.storage;

/**
 * @hide
 */
public enum StoreType {
    /** 配置类型 */
    CONFIG,
    /** 文件类型 */
    FILE,
    /** 数据库类型 */
    DATABASE,
}
