/*
 * Describes one automatic-match step: a match id, a key id and the try items to attempt for that
 * key. Each try item holds an IR id and a next match id.
 */
package com.galmevo.mcbbldirt.data;

/**
 * 自动匹配步骤信息
 */
public class ClibBldIrtMatchItem implements Cloneable {
    public byte mMatchId;
    public byte mKeyId;
    public ClibBldIrtTryItem[] mTryItems;

    public byte getMatchId() {
        return mMatchId;
    }

    public byte getKeyId() {
        return mKeyId;
    }

    public ClibBldIrtTryItem[] getTryItems() {
        return mTryItems;
    }

    public static String[] memberSequence() {
        return new String[]{"mMatchId", "mKeyId", "mTryItems"};
    }

    @Override
    protected ClibBldIrtMatchItem clone() throws CloneNotSupportedException {
        ClibBldIrtMatchItem copy = null;
        copy = (ClibBldIrtMatchItem) super.clone();
        if (mTryItems != null) {
            // Copies the array and then clones every try item, so the copy shares no try item
            // objects with the original. A null array is left null.
            copy.mTryItems = mTryItems.clone();
            for (int i = 0; i < mTryItems.length; ++i) {
                copy.mTryItems[i] = mTryItems[i].clone();
            }
        }
        return copy;
    }

}
