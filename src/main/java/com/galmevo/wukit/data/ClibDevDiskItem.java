/*
 * Holds one disk's temperature, usage time, model, serial and capacity. clone is a full copy
 * because the fields are primitives or immutable Strings.
 */
package com.galmevo.wukit.data;

public class ClibDevDiskItem implements Cloneable{

    public short mTemp;

    public int mUsedTime;

    public String mModel;

    public String mSerial;

    public int mCapacity;


    @Override
    public ClibDevDiskItem clone() throws CloneNotSupportedException {
        return (ClibDevDiskItem) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        return new String[]{"mTemp", "mUsedTime", "mModel", "mSerial", "mCapacity"};
    }

}
