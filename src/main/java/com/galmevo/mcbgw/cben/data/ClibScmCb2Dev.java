/*
 * Holds one sub-device's id and a flag byte whose low three bits report created, paired and
 * online.
 */
package com.galmevo.mcbgw.cben.data;

/**
 * Cben子设备辅助类
 *
 */

public class ClibScmCb2Dev implements Cloneable{
    /** 当前设备id */
    public byte mId;
    /** 当前设备标记 */
    public byte mFlag;

    public static String[] memberSequence() {
        return new String[] { "mId", "mFlag" };
    }

    @Override
    protected ClibScmCb2Dev clone() throws CloneNotSupportedException {
        return (ClibScmCb2Dev) super.clone();
    }

    /**
     * Shift binds tighter than &, so this tests (1 << bit) & mFlag; e.g. mFlag 0x05 makes bits 0
     * and 2 true: created and online but not paired.
     */
    private boolean isHasBit(int bit) {
        return (1 << bit & mFlag) != 0;
    }

    public byte getId() {
        return mId;
    }

    /** 当前设备是否被创建 */
    public boolean isCreated() {
        return isHasBit(0);
    }

    /** 当前设备是否已经配对 */
    public boolean isPaired() {
        return isHasBit(1);
    }

    /** 当前设备是否在线 */
    public boolean isOnline() {
        return isHasBit(2);
    }

}
