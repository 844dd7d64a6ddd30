/*
 * Tracks whether the gateway is upgrading and holds per-slave upgrade entries; clone gives the
 * copy a new array of cloned entries, and toString expands the array through Arrays.toString.
 */
package com.galmevo.mcbgw.data;

import java.util.Arrays;

public class ClibMcbGwUpgrade implements Cloneable {
    public static String[] memberSequence() {
        return new String[] { "mIsUpgrading", "mSlaveUpgrade" };
    }

    @Override
    public ClibMcbGwUpgrade clone() throws CloneNotSupportedException {
        ClibMcbGwUpgrade cloneObj = (ClibMcbGwUpgrade) super.clone();
        // A null entry in mSlaveUpgrade makes the element loop throw NullPointerException, and a
        // null array stays null in the copy.
        cloneObj.mSlaveUpgrade = (mSlaveUpgrade != null) ? mSlaveUpgrade.clone() : null;
        if (cloneObj.mSlaveUpgrade != null) {
            for (int i = 0; i < mSlaveUpgrade.length; i++) {
                cloneObj.mSlaveUpgrade[i] = mSlaveUpgrade[i].clone();
            }
        }
        return cloneObj;
    }

    @Override
    public String toString() {
        return "ClibMcbGwUpgrade{" +
                "mIsUpgrading=" + mIsUpgrading +
                ", mSlaveUpgrade=" + Arrays.toString(mSlaveUpgrade) +
                '}';
    }

    public boolean mIsUpgrading;
    public ClibSlaveUpgrade[] mSlaveUpgrade;
}
