package com.galmevo.base.api;

/**
 * 群组接口
 */

public interface Group<T> extends MultSetDev<T> {
    /**
     * 群组管理主设备句柄
     */
    int getMasterHandle();

    /**
     * 群组ID
     */
    byte getGroupId();

    /**
     * 获取群组名
     *
     * @return 群组名
     */
    String getGroupName();
}
