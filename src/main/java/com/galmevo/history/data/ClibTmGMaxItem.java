/*
 * Holds one max-value entry: a type byte and two int indexes. Every field is primitive, so the
 * inherited field-by-field clone gives an independent copy.
 */
package com.galmevo.history.data;

/**
 * 电8最大值信息
 **/
@Deprecated
public class ClibTmGMaxItem implements Cloneable {
    public byte mType; // 最大值类型
    public int mMaxIndex; // 最大值index
    public int mCountIndex; // 资源计数值index


    public static String[] memberSequence() {
        return new String[]{"mType","mMaxIndex","mCountIndex"};
    }

    @Override
    protected ClibTmGMaxItem clone() throws CloneNotSupportedException {
        return (ClibTmGMaxItem) super.clone();
    }
}
