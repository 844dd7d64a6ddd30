/*
 * Holds one remote key's paired slave count, lamp type and slave handles. mSlaveCount and the
 * length of the handle array are stored separately.
 */
package com.galmevo.mcbgw.data;

/**
 * C语言灯类遥控器按键信息
 */
public class ClibLampRemoteKey implements Cloneable {
    public static String[] memberSequence() {
        return new String[] {
                "mSlaveCount",
                "mLampType",
                "mSlaveHandle"
        };
    }

    public short mSlaveCount;          // 配对的从机数量
    public byte mLampType;             // 遥控器类型
    public int[] mSlaveHandle;         // 从机句柄

    /**
     * Shallow copy: mSlaveHandle is shared with the original.
     */
    @Override
    protected ClibLampRemoteKey clone() throws CloneNotSupportedException {
        return (ClibLampRemoteKey) super.clone();
    }
}
