/*
 * Defines one history record: the record type with its TYPE_ codes, the condition and action type,
 * power, mode, temperature, wind, wind direction and key, stored under the table name in its
 * annotation. memberSequence puts four names that are not declared in this class ahead of the nine
 * declared fields. clone is a field copy because every field declared here is primitive.
 */
package com.galmevo.wukong.data;

import com.ixnezo.xutils.annotation.Table;
import com.galmevo.history.api.BaseHisRecdItem;

/**
 * 悟空历史记录项
 *
 */
@Table(name = "t_his_recd_wukong")
public class ClibWukongHisRecdItem extends BaseHisRecdItem {

    /** 悟空历史记录类型 */
    public static final int TYPE_SMART_SLEEP = 15;

    // 悟空历史记录类型定义
    /** 悟空历史记录类型 */
    public static final int TYPE_TIMER = 11;
    /** 悟空历史记录类型 */
    public static final int TYPE_SYNC_CONTROLLER = 12;
    /** 悟空历史记录类型 */
    public static final int TYPE_SMART_TEMP = 13;
    /** 悟空历史记录类型 */
    public static final int TYPE_TEMP_CURVE = 14;
    /** 悟空历史记录类型 */
    public static final int TYPE_SMART_ONOFF = 16;
    /** 悟空历史记录类型 */
    public static final int TYPE_RECOVER_STATE = 17;
    /** 悟空历史记录类型 */
    public static final int TYPE_CLIENT = 18;
    /** 悟空历史记录类型 */
    public static final int TYPE_LINKAGE = 19;
    /** 悟空历史记录类型 */
    public static final int TYPE_CURRENT_DETECTION = 20;
    /** 悟空历史记录类型 */
    public static final int TYPE_OTHER = 21;
    /** 悟空历史记录类型 */
    public static final int TYPE_LAN_LINKAGE = 23;

    /**记录类型*/
    public byte mType;
    /**条件类型*/
    public byte mCondition;
    /**动作类型*/
    public byte mAction;
    /**电源状态*/
    public boolean mOnOff;
    /**运行模式*/
    public byte mMode;
    /**设置温度*/
    public byte mTemp;
    /**风模式*/
    public byte mWind;
    /**风向*/
    public byte mWindDir;
    /**键ID*/
    public byte mKey;

    /**
     * The first four names, mSn, mIndex, mTimeStamp and mValid, are not declared here; the rest
     * follow this class's field order.
     */
    public static String[] memberSequence() {
        return new String[] {"mSn", "mIndex", "mTimeStamp", "mValid", "mType", "mCondition", "mAction", "mOnOff", "mMode", "mTemp", "mWind", "mWindDir", "mKey"};
    }

    @Override
    protected ClibWukongHisRecdItem clone() throws CloneNotSupportedException {
        return (ClibWukongHisRecdItem) super.clone();
    }

}
