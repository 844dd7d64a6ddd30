/*
 * Extends the fixed key with a name. memberSequence repeats the two inherited names before
 * mKeyName, and clone reuses the parent's copy, whose runtime class stays this subclass.
 */
package com.galmevo.wukong.data;

/**
 * 遥控器用户自定义按键
 */
public class ClibPairRcUserKey extends ClibPairRcFixedKey {

    /**按钮名称*/
    public String mKeyName;

    public static String[] memberSequence() {
        return new String[] {"mKeyId", "mHasCode", "mKeyName"};
    }

    @Override
    protected ClibPairRcUserKey clone() throws CloneNotSupportedException {
        return (ClibPairRcUserKey) super.clone();
    }

    public String getKeyName() {
        return mKeyName;
    }
}
