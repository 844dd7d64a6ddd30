/*
 * Plain record of a body sensor's raw state, whose fields are copied in the order memberSequence
 * gives.
 */
package com.galmevo.mcbbodysensor.data;

public class ClibBodySensor implements Cloneable {
    // 是否支持设防功能
    public boolean mIsSupportDbc;
    // 低电量百分比
    public byte mBattary;
    public boolean mBattaryLow;
    // 设防状态
    public boolean mGuardEnable;
    //冲击次数
    public int mDetectedCount;
    //冲击时报警状态
    public boolean mIsShocking;
    // 报警提醒时间
    public int mLastGuardUtcTime;

    public static String[] memberSequence() {
        // The list puts mIsShocking before mDetectedCount, unlike the declaration order.
        return new String[] {"mIsSupportDbc",
                             "mBattary", "mBattaryLow", "mGuardEnable",
                            "mIsShocking","mDetectedCount","mLastGuardUtcTime"};
    }

    @Override
    public ClibBodySensor clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the shallow copy from Object.clone is already a full
        // copy.
        return (ClibBodySensor) super.clone();
    }
}
