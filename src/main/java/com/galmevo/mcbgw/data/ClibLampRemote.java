/*
 * Describes a lamp remote owned by a gateway handle: its id, type, delete support, extended type,
 * number of pairing groups and an array of per-key records.
 */
package com.galmevo.mcbgw.data;

/**
 * C语言灯类遥控器
 */
public class ClibLampRemote implements Cloneable {

    public static String[] memberSequence() {
        return new String[] {
                "mGwHandle",
                "mRemoteId",
                "mLampType",
                "mSupportDel",
                "mExtType",
                "mGroupNum",
                "mRemoteKeys"
        };
    }

    public int mGwHandle;                      // 灯类网关句柄
    public int mRemoteId;                      // 遥控器ID
    public byte mLampType;                     // 遥控器类型
    public boolean mSupportDel;                // 是否支持删除
    public int mExtType;                       // 扩展的遥控器类型
    public byte mGroupNum;                     // 每个遥控器支持的配对组数
    public ClibLampRemoteKey[] mRemoteKeys;    // 遥控器按键信息

    /**
     * Copies the key array and each key, so edits to the copy's keys do not touch the original.
     * Each key's clone is shallow, so the slave handle arrays stay shared, and every element must
     * be non-null.
     */
    @Override
    public ClibLampRemote clone() throws CloneNotSupportedException {
        ClibLampRemote lampRemote = (ClibLampRemote) super.clone();
        if (mRemoteKeys != null) {
            lampRemote.mRemoteKeys = mRemoteKeys.clone();
            for (int i = 0; i < mRemoteKeys.length; ++i) {
                lampRemote.mRemoteKeys[i] = mRemoteKeys[i].clone();
            }
        }

        return lampRemote;
    }
}
