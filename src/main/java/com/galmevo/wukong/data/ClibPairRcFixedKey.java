/*
 * Holds one fixed remote key: its ID and whether a code exists for it. memberSequence lists the
 * two field names in declaration order, and clone is a plain field copy.
 */
package com.galmevo.wukong.data;

/**
 * 遥控器固定键值
 */
public class ClibPairRcFixedKey implements Cloneable {

    /**按键ID*/
    public byte mKeyId;
    /**是否存在遥控码*/
    public boolean mHasCode;

    public static String[] memberSequence() {
        return new String[] {"mKeyId", "mHasCode"};
    }

    @Override
    protected ClibPairRcFixedKey clone() throws CloneNotSupportedException {
        return (ClibPairRcFixedKey) super.clone();
    }

    public byte getKeyId() {
        return mKeyId;
    }
    public boolean isHasCode() {
        return mHasCode;
    }
}
