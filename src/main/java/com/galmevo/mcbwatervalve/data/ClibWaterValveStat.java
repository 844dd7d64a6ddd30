/*
 * Holds one water valve's reported state: an on/off byte and four short values (water time, on
 * duration, off duration, battery), with accessors and a shallow clone. mOnOff starts at
 * TYPE_STATE_NONE, so isStateOn and isStateOff both return false until a state is written.
 */
package com.galmevo.mcbwatervalve.data;

/**
 *@class         ClibWaterValveStat
 *@description   水阀设备状态
 */
public class ClibWaterValveStat implements Cloneable {

    // 水阀状态, 开启/关闭
    public byte mOnOff = TYPE_STATE_NONE;

    /**
     * Private, so outside code sees this state only as neither on nor off.
     */
    private static final byte TYPE_STATE_NONE = 0;
    public static final byte TYPE_STATE_ON = 1;
    public static final byte TYPE_STATE_OFF = 2;


    // 供水时长
    public short mOnDurationTime;
    // 停止供水时长
    public short mOffDurationTime;
    // 供水时间
    public short mWaterTime;
    // 电池电量
    public short mBattery;

    /**
     * Field names as plain strings, in an order that differs from the declarations (mWaterTime
     * comes second); renaming a field needs a matching change here.
     */
    public static String[] memberSequence() {
        return new String[]{
                "mOnOff",
                "mWaterTime",
                "mOnDurationTime",
                "mOffDurationTime",
                "mBattery"
        };
    }

    @Override
    protected ClibWaterValveStat clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the copy from Object.clone is fully independent, and
        // because the class implements Cloneable this call does not throw.
        return (ClibWaterValveStat) super.clone();
    }

    public short getBattery() {
        return mBattery;
    }

    public short getOffDurationTime() {
        return mOffDurationTime;
    }

    public short getOnDurationTime() {
        return mOnDurationTime;
    }

    public void setOffDurationTime(short offDurationTime) {
        this.mOffDurationTime = offDurationTime;
    }

    public void setOnDurationTime(short onDurationTime) {
        this.mOnDurationTime = onDurationTime;
    }

    public void setWaterTime(short waterTime) {
        this.mWaterTime = waterTime;
    }

    public short getWaterTime() {
        return mWaterTime;
    }


    public boolean isStateOn() {
        return  mOnOff == TYPE_STATE_ON;
    }

    public boolean isStateOff() {
        return  mOnOff == TYPE_STATE_OFF;

    }

}
