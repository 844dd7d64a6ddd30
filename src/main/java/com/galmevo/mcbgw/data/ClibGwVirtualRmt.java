/*
 * Records one virtual remote of a gateway: its validity, id, enable flag, pairing group count and
 * the last pairing time of each group. memberSequence lists the field names in order.
 */
package com.galmevo.mcbgw.data;

/**
 * C语言网关虚拟遥控器
 */
public class ClibGwVirtualRmt implements Cloneable {
    public static String[] memberSequence() {
        return new String[] {
                "mIsValid",
                "mRemoteId",
                "mEnable",
                "mGroupCnt",
                "mGroupLastPairTime"
        };
    }

    public boolean mIsValid;               // 是否有效
    public int mRemoteId;                  // 遥控器id
    public boolean mEnable;                // 是否使能了
    public byte mGroupCnt;                 // 配对组数
    public int[] mGroupLastPairTime;       // 最后一次配对时间

    /**
     * Shallow copy: mGroupLastPairTime is shared with the original.
     */
    @Override
    protected ClibGwVirtualRmt clone() throws CloneNotSupportedException {
        return (ClibGwVirtualRmt) super.clone();
    }

    public boolean isValid() {
        return mIsValid;
    }

    public int getRemoteId() {
        return mRemoteId;
    }

    public boolean isEnable() {
        return mEnable;
    }

    /**
     * A group counts as paired when its stored time is non-zero. A missing array or an index
     * outside it gives false.
     */
    public boolean hasMatchCode(int groupIndex){
        if ((mGroupLastPairTime != null)
            && (groupIndex >= 0)
            && (groupIndex < mGroupLastPairTime.length)) {
            return 0 != mGroupLastPairTime[groupIndex];
        } else {
            return false;
        }
    }

}
