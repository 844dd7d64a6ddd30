package com.galmevo.base.api;

import android.content.Context;

import java.util.List;

/**
 * Define the list methods for more than one device data set.
 */

public interface MultSetDev<T> {
    /**
     * Get the number of devices included.
     *
     * @return the number of devices
     */
    int getDevSize();

    /**
     * @return 该接口内分组的所有设备组成的List
     */
    List<T> getDevList();

    /**
     * 获取群组描述
     *
     * @param context 上下文
     * @return 描述字符串
     */
    String getGroupDesc(Context context);
}
