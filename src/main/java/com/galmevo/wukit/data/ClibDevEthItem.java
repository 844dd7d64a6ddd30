/*
 * Holds one Ethernet interface's index, int IP, name and two rate values. The sequence entry
 * "mRxTate" must match the field's exact spelling.
 */
package com.galmevo.wukit.data;

public class ClibDevEthItem implements Cloneable{

    public int mIndex;

    public int mIp;

    public String mName;

    public int mTxRate;

    public int mRxTate;

    @Override
    public ClibDevEthItem clone() throws CloneNotSupportedException {
        return (ClibDevEthItem) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        return new String[]{"mIndex", "mIp", "mName", "mTxRate", "mRxTate"};
    }
}
