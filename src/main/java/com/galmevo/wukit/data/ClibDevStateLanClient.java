/*
 * Holds one LAN client's name, int IP, MAC bytes and Wi-Fi flag. clone is shallow, so the copy
 * shares the mMac array with the original.
 */
package com.galmevo.wukit.data;

public class ClibDevStateLanClient implements Cloneable{

    public String mName;

    public int mIp;

    public byte[] mMac;

    public boolean mIsWifi;


    @Override
    public ClibDevStateLanClient clone() throws CloneNotSupportedException {
        return (ClibDevStateLanClient) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        return new String[]{"mName", "mIp", "mMac", "mIsWifi"};
    }
}
