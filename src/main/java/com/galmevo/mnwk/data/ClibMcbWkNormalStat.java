/*
 * Holds the general readings of a mini wukong as public primitive fields: IR validity and id,
 * battery, charge, room temperature and humidity. memberSequence names them in declaration order.
 */
package com.galmevo.mnwk.data;

/**
 * 迷你悟空, 通用状态
 *
 */
public class ClibMcbWkNormalStat implements Cloneable {
    public boolean mIrValid;
    public short mIrId;
    public byte mBattery;
    public byte mCharge;
    public byte mRoomTemp;           // 温度
    public byte mRoomHumi;           // 湿度
    
    public static String[] memberSequence() {
        return new String[] {
                "mIrValid",
                "mIrId",
                "mBattery",
                "mCharge",
                "mRoomTemp",
                "mRoomHumi",
        };
    }
    
    /**
     * Every field is primitive, so this shallow clone is a full copy.
     */
    @Override
    protected ClibMcbWkNormalStat clone() throws CloneNotSupportedException {
        return (ClibMcbWkNormalStat) super.clone();
    }
}
