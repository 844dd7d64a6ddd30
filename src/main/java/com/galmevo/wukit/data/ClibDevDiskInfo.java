/*
 * Holds disk summary values and per-disk items. clone copies the item array and clones each item,
 * so the copy shares no item objects with the original.
 */
package com.galmevo.wukit.data;

/**
 *    功能：硬盘信息
 */
public class ClibDevDiskInfo implements Cloneable{

    public boolean mDataValid;

    public byte mMode;

    public int mTotalCapacity;

    public int mUsedCapacity;

    public ClibDevDiskItem[] mItems;


    @Override
    public ClibDevDiskInfo clone() throws CloneNotSupportedException {
        ClibDevDiskInfo clone = (ClibDevDiskInfo) super.clone();
        if (mItems != null){
            // Every element must be non-null, since each one is cloned in turn.
            clone.mItems = mItems.clone();
            for (int i = 0; i < mItems.length; i++) {
                clone.mItems[i] = mItems[i].clone();
            }
        }
        return clone;
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        return new String[]{"mDataValid", "mMode", "mTotalCapacity", "mUsedCapacity", "mItems"};
    }
}
