/*
 * Holds a cloud notice as a short type and two message strings, with their field names in declared
 * order.
 */
package com.galmevo.community.data;

/**
 * 云端公告结构体
 */
public class ClibServerNotify {
    public short mTYpe;
    public String mCnMsg;
    public String mEnMsg;

    public static String[] memberSequence() {
        return new String[] {
            "mTYpe",
            "mCnMsg",
            "mEnMsg",
        };
    }
}
