/*
 * Picture parameter that adds a picture ID to the base operation type and user index, with a
 * shallow clone and a field-order list.
 */
package com.galmevo.htllock.data;

/**
 * 智能门锁用于平台设置图片的参数
 * <p>
 * memberSequence 为字段顺序协议
 * </p>
 * */
public class ClibSetPicParam extends ClibBaseParam {
    // 图片ID
    public short mPicId;

    public void setPicId(short picId) {
        this.mPicId = picId;
    }

    public ClibSetPicParam() {
    }

    @Override
    protected ClibSetPicParam clone() throws CloneNotSupportedException {
        return (ClibSetPicParam) super.clone();
    }

    /**
     * Base fields first, then mPicId.
     */
    public static String[] memberSequence() {
        return new String[] {"mParamOp", "mIndex", "mPicId"};
    }

}
