/*
 * One linkage rule entry: enabled flag, id, last execution time and rule text. clone is a
 * field-by-field copy that shares the immutable rule String.
 */
package com.galmevo.lnkg.data;

public class ClibLnkgRule implements Cloneable {
    
    public boolean mEnable;
    public int mId;
    public int mLastExecTime;
    public String rule;
    
    public static String[] memberSequence() {
        return new String[]{
                "mEnable",
                "mId",
                "mLastExecTime",
                "rule",
        };
    }
    
    @Override
    public ClibLnkgRule clone() throws CloneNotSupportedException {
        return (ClibLnkgRule) super.clone();
    }
}
