/*
 * Holds the bind limits reported for a gateway: a support flag, the maximum light and device
 * counts, and two flags. It offers read-only getters, and memberSequence lists the field names.
 */
package com.galmevo.mcbgw.data;

/*C限制了的灯的个数*/
public class ClibMcbBindLimit implements Cloneable {
    public static String[] memberSequence() {
        return new String[]{
                "mIsSupport",
                "mMaxLightNum",
                "mMaxDevNum",
                "mSdlEnable",
                "mFlag"
        };
    }

    public boolean mIsSupport;
    public short mMaxLightNum;
    public short mMaxDevNum;
    public boolean mSdlEnable;
    public boolean mFlag;

    /**
     * Shallow copy; every field is a primitive, so the copy is independent of the original.
     */
    @Override
    protected ClibMcbBindLimit clone() throws CloneNotSupportedException {
        return (ClibMcbBindLimit) super.clone();
    }

    public boolean isSupport() {
        return mIsSupport;
    }

    public short getMaxLightNum() {
        return mMaxLightNum;
    }

    public short getMaxDevNum() {
        return mMaxDevNum;
    }

    public boolean isSdlEnable() {
        return mSdlEnable;
    }

    public boolean isFlag() {
        return mFlag;
    }
}
