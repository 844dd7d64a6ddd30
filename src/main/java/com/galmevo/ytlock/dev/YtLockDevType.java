/*
 * Device type for the lock, with constants for subtype 30 and extension type 38; createDevInfo
 * returns a new empty YtLockInfo on each call.
 */
package com.galmevo.ytlock.dev;

import com.galmevo.wukit.dev.DevType;
import com.galmevo.ytlock.data.YtLockInfo;

public class YtLockDevType extends DevType {
    /** 子类型：迅腾锁 */
    public static final int SUBTYPE_YT_DOOR_LOCK = 30;
    /** 扩展类型：迅腾门锁*/
    public static final int EXTTYPE_YT_DOOR_LOCK = 38;

    public YtLockDevType(int[] subTypes, int[][] exTypes) {
        super(subTypes, exTypes);
    }

    @Override
    public YtLockInfo createDevInfo() {
        return new YtLockInfo();
    }
}
