/*
 * Holds the minimal remote infrared state filled through JNI: whether an IR code is set, and its
 * id.
 */
package com.galmevo.irrt.data;

/**
 * 远程红外极简状态
 */
public class ClibIrrtNormalState implements Cloneable {
    /**
     * 注意，这里类的成员顺序不要随意改变，修改后JNI中的变量初始化也要一起修改
     */
    public static String[] memberSequence() {
        return new String[] {
            "mIrValid",
            "mIrId"
        };
    }


    public boolean mIrValid;
    public short mIrId;

    public ClibIrrtNormalState() {}

    @Override
    protected ClibIrrtNormalState clone() throws CloneNotSupportedException {
        // Both fields are primitives, so the shallow copy is fully independent.
        return (ClibIrrtNormalState) super.clone();
    }
}
