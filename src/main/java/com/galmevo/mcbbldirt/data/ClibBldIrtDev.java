/*
 * Describes one IR device with a validity flag, device and category ids, a name and its keys. The
 * clone gives the copy its own key objects.
 */
package com.galmevo.mcbbldirt.data;

import com.galmevo.commonaircon.data.ClibCmacIrKey;

/**
 * 红外设备信息
 */
public class ClibBldIrtDev implements Cloneable {
    public boolean  mValid;// 设备是否有效
    public byte     mDevId;
    public byte     mCategoryId;
    public String   mName;
    public ClibCmacIrKey[] mKeys;

    public boolean isValid() {
        return mValid;
    }

    public byte getDevId() {
        return mDevId;
    }

    public byte getCategoryId() {
        return mCategoryId;
    }

    public String getName() {
        return mName;
    }

    public ClibCmacIrKey[] getKeys() {
        return mKeys;
    }

    public static String[] memberSequence() {
        // Returns the field names in declaration order, one entry per public field.
        return new String[]{"mValid", "mDevId", "mCategoryId", "mName", "mKeys"};
    }

    @Override
    protected ClibBldIrtDev clone() throws CloneNotSupportedException {
        ClibBldIrtDev copy = null;
        copy = (ClibBldIrtDev) super.clone();
        // A null key array stays null in the copy. Otherwise the array and each key in it are
        // cloned, so editing the copy's keys leaves the original untouched.
        if (mKeys != null) {
            copy.mKeys = mKeys.clone();
            for (int i = 0; i < mKeys.length; ++i) {
                copy.mKeys[i] = mKeys[i].clone();
            }
        }
        return copy;
    }
}
