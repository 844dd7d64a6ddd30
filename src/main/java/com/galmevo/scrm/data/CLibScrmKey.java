/*
 * Holds one remote key's configured flag and name, with memberSequence listing the field names in
 * order.
 */
package com.galmevo.scrm.data;

/**
 *  遥控器按键结构
 */
public class CLibScrmKey implements Cloneable{

    public static final int CN_CHAR_LEN = 3;

    public static final byte KEY_ID1 = 1;
    public static final byte KEY_ID2 = 2;
    public static final byte KEY_ID3 = 3;
    public static final byte KEY_ID4 = 4;

    public static final byte KEY_NAME_MAX_LENGTH = 6;

    /** 是否配置过的有效按键 */
    public boolean mIsValid;

    /** 按键名称 */
    public String mName;

    /** 成员列表 */
    public static String[] memberSequence() { return new String[] { "mIsValid", "mName" }; }

    /**
     * A shallow copy is enough here, because the fields are a boolean and an immutable String.
     */
    public CLibScrmKey clone() throws CloneNotSupportedException {
        return (CLibScrmKey) super.clone();
    }
}
