/*
 * Rule list of a community with a modification time and a cache flag. clone copies the array and
 * each rule in it. The accessors are package-private and are read through ClibLnkgCmntyInfo.
 */
package com.galmevo.lnkg.data;

import java.util.Arrays;
import java.util.List;

public class ClibLnkgRuleInfo implements Cloneable {

    public boolean mIsCache;
    public int mModifyTime;
    public ClibLnkgRule[] mRules;
    
    /**
     * This sequence lists mModifyTime before mIsCache, unlike the declaration order above.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mModifyTime",
                "mIsCache",
                "mRules",
        };
    }
    
    @Override
    public ClibLnkgRuleInfo clone() throws CloneNotSupportedException {
        ClibLnkgRuleInfo clibLnkgRuleInfo = (ClibLnkgRuleInfo) super.clone();
        if (mRules != null) {
            clibLnkgRuleInfo.mRules = mRules.clone();
            for (int i = 0; i < mRules.length; i++) {
                clibLnkgRuleInfo.mRules[i] = mRules[i].clone();
            }
        }
        return clibLnkgRuleInfo;
    }

    List<ClibLnkgRule> getRules() {
        // Arrays.asList wraps the array without copying: set writes through to mRules, while add
        // and remove throw.
        return mRules == null ? null : Arrays.asList(mRules);
    }
    
    int getTimestamp() {
        return mModifyTime;
    }
    
    boolean isCache() {
        return mIsCache;
    }

}
