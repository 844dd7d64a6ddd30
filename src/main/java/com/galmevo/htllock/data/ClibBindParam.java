/*
 * Bind parameter that adds a child member index to the base operation type and user index; callers
 * fill it through the setters and read the field order from memberSequence.
 */
package com.galmevo.htllock.data;

/**
 * 智能门锁用于平台设置绑定的参数
 * <p>
 * memberSequence 为字段顺序协议
 * </p>
 * */
public class ClibBindParam extends ClibBaseParam {
    // 子成员索引
    public short mChildIndex;

    public ClibBindParam() {
    }

    @Override
    protected ClibBindParam clone() throws CloneNotSupportedException {
        return (ClibBindParam) super.clone();
    }

    public void setChildIndex(short childIndex) {
        this.mChildIndex = childIndex;
    }

    public static String[] memberSequence() {
        return new String[] {"mParamOp", "mIndex", "mChildIndex"};
    }

    /**
     * Prints all three protocol fields in the same order that memberSequence lists them.
     */
    @Override
    public String toString() {
        return "ClibBindParam{"
                + "mParamOp=" + mParamOp
                + ",mIndex=" + mIndex
                + ",mChildIndex=" + mChildIndex
                + "}";
    }

}
