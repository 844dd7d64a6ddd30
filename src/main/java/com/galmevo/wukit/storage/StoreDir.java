package com.galmevo.wukit.storage;

/**
 * @hide
 */
public enum StoreDir {
    /** 应用内部存储 */
    INNER,
    /** 应用外部存储 */
    OUTER,
}
