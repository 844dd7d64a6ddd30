/*
 * Lists the kinds of history record. ClibTmGHisRecdItem stores a kind's ordinal, so reordering the
 * constants changes the meaning of stored values.
 */
package com.galmevo.history.data;

/**
 * 历史数据记录类项型，用于判断使用哪个类项进行转换
 */
public enum  HisRecdDataType {
    UN_KNOW, // 默认
    MCB_COMM,
    MCB_DOOR,
    MCB_LOCK,
    MCB_BODY,
    MCB_DETECT,
    MACBEE_V2,
    WIFI_WK,
    WIFI_WN,
    MACBEE_V4,
    LINKAGE,
    WIFI_LOCK,
    WIFI_DB,

}
