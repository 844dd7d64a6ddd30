/*
 * Holds one SMS receiver's name and number as a simple cloneable record; memberSequence lists its
 * field names in order.
 */
package com.galmevo.mcbgw.data;

/**
 * C语言网关 HomePuls设备手机信息
 */
public class ClibHpGwPhone implements Cloneable {
    public static String[] memberSequence() {
        return new String[] {
                "mName",
                "mPhoneNumber"
        };
    }

    // 名字
    public String mName;
    // 电话号码
    public long mPhoneNumber;

    @Override
    protected ClibHpGwPhone clone() throws CloneNotSupportedException {
        return (ClibHpGwPhone) super.clone();
    }
}
