/*
 * Holds a rule's valid flag, id, name and device list; clone gives the copy a new device array of
 * cloned entries with primitive fields only, so editing the copy's devices leaves the source
 * unchanged.
 */
package com.galmevo.mcbgw.data;

public class ClibUnionCtrlRule implements Cloneable {
    public static String[] memberSequence() {
        return new String[] { "mValid", "mId", "mName", "mDevs" };
    }

    @Override
    protected ClibUnionCtrlRule clone() throws CloneNotSupportedException {
        ClibUnionCtrlRule cloneObj = (ClibUnionCtrlRule) super.clone();
        // mName stays shared, since String is immutable; a null entry in mDevs makes the loop
        // throw NullPointerException.
        cloneObj.mDevs = (mDevs != null) ? mDevs.clone() : null;
        if (cloneObj.mDevs != null) {
            for (int i = 0; i < mDevs.length; i++) {
                cloneObj.mDevs[i] = mDevs[i].clone();
            }
        }
        return cloneObj;
    }

    public boolean mValid;
    public byte mId;
    public String mName;
    public ClibUnionCtrlDev[] mDevs;

    public boolean isValid() {
        return mValid;
    }

    public byte getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public ClibUnionCtrlDev[] getDevs() {
        return mDevs;
    }
}
