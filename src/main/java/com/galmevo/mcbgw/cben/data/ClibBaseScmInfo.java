/*
 * Base for sub-device data holders, carrying one validity flag that subclasses and callers read
 * through isVaild.
 */
package com.galmevo.mcbgw.cben.data;

/**
 * 子设备辅助基类
 *
 */

public abstract class ClibBaseScmInfo implements Cloneable{
    /** 当前是否有有效数据，数据都没有连获取的意义都没有 */
    public boolean mVaild;

    public boolean isVaild() {
        return mVaild;
    }
}
