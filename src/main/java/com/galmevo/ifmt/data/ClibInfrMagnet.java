/*
 * Holds the sensor state: guard status, door open or closed, battery level and report interval,
 * with plain getters and setters. memberSequence returns the field names as literal strings, so
 * renaming a field does not update it. clone is shallow, which copies everything here because
 * every field is a primitive.
 */
package com.galmevo.ifmt.data;

public class ClibInfrMagnet implements Cloneable {
    /** 动作码: 设防/撤防 */
    public final static byte ACT_COM_DETECTOR_CTRL_DEFENSE = 1;
    /** 动作码: 上报间隔时间 */
    public final static byte ACT_COM_DETECTOR_CTRL_REPORT_FREQ = 2;

    public boolean mDefence;            // 设防状态(bool: 0-1)
    public boolean mDoorOpen;           // 门磁开/关(bool: 0-1)
    public byte mBattery;               // 电池电量
    public int mReportFreq;             // 报警上报频率

    /**
     * Builds a new array on each call, so a caller can change the result without affecting later
     * calls.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mDefence",
                "mDoorOpen",
                "mBattery",
                "mReportFreq",
        };
    }

    @Override
    public ClibInfrMagnet clone() throws CloneNotSupportedException {
        return (ClibInfrMagnet) super.clone();
    }

    public byte getBattery() {
        return mBattery;
    }

    public int getReportFreq() {
        return mReportFreq;
    }

    public boolean isDefence() {
        return mDefence;
    }

    public boolean isDoorOpen() {
        return mDoorOpen;
    }

    public void setBattery(byte mBattery) {
        this.mBattery = mBattery;
    }

    public void setDefence(boolean mDefence) {
        this.mDefence = mDefence;
    }

    public void setDoorOpen(boolean mDoorOpen) {
        this.mDoorOpen = mDoorOpen;
    }

    public void setmReportFreq(int mReportFreq) {
        this.mReportFreq = mReportFreq;
    }
}
