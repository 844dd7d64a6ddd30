/*
 * Describes one option inside a match step: the IR id to try and the next match id that goes with
 * it.
 */
package com.galmevo.mcbbldirt.data;

/**
 * 匹配步骤里的尝试选项
 */
public class ClibBldIrtTryItem implements Cloneable {
    public int  mIrId;
    public byte mNextMatchId;

    public int getIrId() {
        return mIrId;
    }

    public byte getNextMatchId() {
        return mNextMatchId;
    }

    public static String[] memberSequence() {
        return new String[]{"mIrId", "mNextMatchId"};
    }

    @Override
    protected ClibBldIrtTryItem clone() throws CloneNotSupportedException {
        ClibBldIrtTryItem copy = null;
        // Both fields are primitives, so the field-by-field copy made by super.clone already
        // leaves the copy independent.
        copy = (ClibBldIrtTryItem) super.clone();
        return copy;
    }
}
