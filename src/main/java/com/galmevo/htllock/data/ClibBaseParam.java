/*
 * Base for platform parameter objects: it carries the operation type and the user's index in the
 * lock, with setters and a shallow clone that subclasses narrow to their own type.
 */
package com.galmevo.htllock.data;

/**
 * 智能门锁用于平台设置参数的基础类
 * */
public abstract class ClibBaseParam implements Cloneable {
    // 操作用户在锁内的索引
    public short mIndex;
    // 操作类型
    public byte mParamOp;

    public ClibBaseParam() {
    }

    @Override
    protected ClibBaseParam clone() throws CloneNotSupportedException {
        return (ClibBaseParam) super.clone();
    }

    public void setParamOp(byte paramOp) {
        this.mParamOp = paramOp;
    }

    public void setIndex(short index) {
        this.mIndex = index;
    }

    /**
     * Static, so each subclass hides it with its own list rather than overriding it.
     */
    public static String[] memberSequence() {
        return new String[] {"mParamOp", "mIndex"};
    }
}
