/*
 * Holds rule limits and the rule list; clone replaces the rule array with a new one holding each
 * rule's clone, and each rule in turn copies its device list.
 */
package com.galmevo.mcbgw.data;

public class ClibUnionCtrlInfo implements Cloneable {
    public static String[] memberSequence() {
        return new String[] { "mMaxRuleCount", "mMaxDevPerRule", "mRules" };
    }

    @Override
    protected ClibUnionCtrlInfo clone() throws CloneNotSupportedException {
        ClibUnionCtrlInfo cloneObj = (ClibUnionCtrlInfo) super.clone();
        cloneObj.mRules = (mRules != null) ? mRules.clone() : null;
        if (cloneObj.mRules != null) {
            for (int i = 0; i < mRules.length; i++) {
                cloneObj.mRules[i] = mRules[i].clone();
            }
        }
        return cloneObj;
    }

    /**
     * Nothing here compares mRules.length with these limits, and getRules returns the live array.
     */
    public short mMaxRuleCount;
    public short mMaxDevPerRule;
    public ClibUnionCtrlRule[] mRules;

    public short getMaxRuleCount() {
        return mMaxRuleCount;
    }

    public short getMaxDevPerRule() {
        return mMaxDevPerRule;
    }

    public ClibUnionCtrlRule[] getRules() {
        return mRules;
    }

}
