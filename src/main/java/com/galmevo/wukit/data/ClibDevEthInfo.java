/*
 * Holds a validity flag and an array of per-interface Ethernet items. clone copies the array and
 * each item, so no element may be null.
 */
package com.galmevo.wukit.data;

public class ClibDevEthInfo implements Cloneable{

    public boolean mDataValid;

    public ClibDevEthItem[] mItems;

    @Override
    public ClibDevEthInfo clone() throws CloneNotSupportedException {
        ClibDevEthInfo clone = (ClibDevEthInfo) super.clone();
        if (mItems != null){
            // Copying the array alone would leave both arrays pointing at the same items, hence
            // the per-element clone below.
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
        return new String[]{"mDataValid", "mItems"};
    }
}
