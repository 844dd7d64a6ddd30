/*
 * Wraps data requests with a reset count that the constructors read for a device handle through
 * UiUtils.Dev.getDevResetNum. The items are supplied through setItems.
 */
package com.galmevo.history.data;

import com.galmevo.base.ui.utils.UiUtils;

/**
 * 欢电8向M3协议发送的数据请求信息
 */
@Deprecated
public class ClibTmRDataParam {
    public int mResetCount; // 复位标识
    public ClibTmRDataItem[] mItems; // 请求数据详情

    /**
     * Leaves mItems null until setItems is called.
     */
    public ClibTmRDataParam(int handle) {
        this.mResetCount = UiUtils.Dev.getDevResetNum(handle);
    }

    public ClibTmRDataParam(int handle, ClibTmRDataItem... dataItems) {
        this(handle);
        setItems(dataItems);
    }

    public static String[] memberSequence() {
        return new String[]{"mResetCount","mItems"};
    }

    /**
     * Copies the varargs into a fresh array, so later changes to the caller's array do not show
     * here. Null or empty input gives a zero-length array, never null. The elements themselves are
     * shared.
     */
    public void setItems(ClibTmRDataItem... mItems) {
        if (null != mItems && mItems.length > 0) {
            this.mItems = new ClibTmRDataItem[mItems.length];
            System.arraycopy(mItems, 0, this.mItems, 0, mItems.length);
        } else {
            this.mItems = new ClibTmRDataItem[0];
        }
    }
}
