/*
 * Holds an alarm's timing setup: a mode (always on, once or loop) with on, off and total
 * durations. The u8, u16 and u32 notes name unsigned widths, but Java reads values above 127,
 * 32767 and 2147483647 in these fields as negative. All fields are primitive, so clone gives a
 * full copy.
 */
package com.galmevo.acoustoopticalarm.data;

public class ClibAtpAlarmCfg implements Cloneable {

    /*
     * 报警模式:
     * 一直响。
     * 播放一次
     * 循环播放
     */
    public static final byte ALARM_MODE_ALWAYS = 0;
    public static final byte ALARM_MODE_ONCE = 1;
    public static final byte ALARM_MODE_LOOP = 2;

    // 报警模式
    public byte mAlarmMode;// u8
    // 开启时长
    public short mOnTime;// u16
    // 关闭时长
    public int mOffTime;// u32
    // 总时长
    public int mTotalTime;// u32

    /**
     * Names all four instance fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[] { "mAlarmMode", "mOnTime", "mOffTime", "mTotalTime" };
    }

    @Override
    public ClibAtpAlarmCfg clone() {
        try {
            return (ClibAtpAlarmCfg) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "ClibAtpAlarmCfg{" + "mAlarmMode=" + mAlarmMode + ", mOnTime=" + mOnTime + ", mOffTime=" + mOffTime
                + ", mTotalTime=" + mTotalTime + '}';
    }
}
