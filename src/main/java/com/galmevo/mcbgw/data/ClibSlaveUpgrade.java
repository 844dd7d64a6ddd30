/*
 * Describes one slave's upgrade entry, its type codes, state byte and URL, and reads the state
 * through needUpgrade and isUpgrading.
 */
package com.galmevo.mcbgw.data;

public class ClibSlaveUpgrade implements Cloneable {
    /**
     * Private, so code outside the class sees the state only through the two boolean checks.
     */
    private static final byte UP_STATUS_NONE = 0x00;
    private static final byte UP_STATUS_NEED_UPGRADE = 0x01;
    private static final byte UP_STATUS_UPGRADING = 0x02;

    public static String[] memberSequence() {
        return new String[] { "mSubType", "mExtType", "mUpgradeType", "mState" , "mUrl"};
    }

    @Override
    public ClibSlaveUpgrade clone() throws CloneNotSupportedException {
        ClibSlaveUpgrade cloneObj = (ClibSlaveUpgrade) super.clone();
        return cloneObj;
    }

    public int mSubType;
    public int mExtType;
    public int mUpgradeType;
    public byte mState;
    public String mUrl;

    /**
     * True only when mState is 1, while isUpgrading is true only at 2, so a state of 0 or any
     * unknown byte makes both false.
     */
    public final boolean needUpgrade() {
        return mState == UP_STATUS_NEED_UPGRADE;
    }

    public final boolean isUpgrading() {
        return mState == UP_STATUS_UPGRADING;
    }


    @Override
    public String toString() {
        // mUrl is printed inside single quotes, so a null URL shows as 'null'.
        return "ClibSlaveUpgrade{" +
                "mSubType=" + mSubType +
                ", mExtType=" + mExtType +
                ", mUpgradeType=" + mUpgradeType +
                ", mState=" + mState +
                ", mUrl='" + mUrl + '\'' +
                '}';
    }
}
