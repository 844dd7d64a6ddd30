/*
 * Holds the three sensor state fields as a cloneable value object.
 */
package com.galmevo.hmsensor.data;

public class CLibHmSensor implements Cloneable{
    // 是否处于报警状态
    public boolean mIsAlarm;
    // 是否处于暂停监测
    public boolean mIsPauseAlarm;
    // 电池电量
    public byte mBattery;

    /**
     * Returns the field names in a fixed order; keep it in step with the declared fields when
     * adding or renaming one.
     */
    public static String[] memberSequence() {
        return new String[] { //
                "mIsAlarm",//
                "mIsPauseAlarm",//
                "mBattery",//
        };
    }
    @Override
    public CLibHmSensor clone() throws CloneNotSupportedException {
        return (CLibHmSensor) super.clone();
    }
}
