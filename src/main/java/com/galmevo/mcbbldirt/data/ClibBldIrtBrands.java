/*
 * Holds the brand names returned by a brand-list query; memberSequence names its single field.
 */
package com.galmevo.mcbbldirt.data;

/**
 * 品牌信息
 */
public class ClibBldIrtBrands implements Cloneable {
    public String[] mBrands;

    public String[] getBrands() {
        return mBrands;
    }

    public static String[] memberSequence() {
        return new String[]{"mBrands"};
    }

    @Override
    protected ClibBldIrtBrands clone() throws CloneNotSupportedException {
        // This is a shallow copy: the clone and the original share the same mBrands array.
        return (ClibBldIrtBrands) super.clone();
    }
}
