/*
 * Holds the mini wukong's current working state as public primitive fields: power, mode,
 * temperature, wind and wind direction. Simple getters and setters wrap them. generateTimer copies
 * mode and temperature from here, and McbWukongInfo reads mOnoff to report whether the device is
 * on.
 */
package com.galmevo.mnwk.data;

/**
 * 迷你悟空, 工作状态
 *
 */
public class ClibMcbWkWorkStat implements Cloneable {
    public boolean mOnoff; /*接口开关*/
    public byte mMode; /* 工作模式*/
    public byte mTemp; /* 空调温度 单位:°C*/
    public byte mWind; /* 空调风力*/
    public byte mWindDirect; /* 风向*/

    public boolean getOnoff() {
        return mOnoff;
    }

    public void setOnoff(boolean onoff) {
        mOnoff = onoff;
    }

    public byte getMode() {
        return mMode;
    }

    public void setMode(byte mode) {
        mMode = mode;
    }

    public byte getTemp() {
        return mTemp;
    }

    public void setTemp(byte temp) {
        mTemp = temp;
    }

    public byte getWind() {
        return mWind;
    }

    public void setWind(byte wind) {
        mWind = wind;
    }

    public byte getWindDirect() {
        return mWindDirect;
    }

    public void setWindDirect(byte windDirect) {
        mWindDirect = windDirect;
    }

    /**
     * Lists the field names in declaration order. A renamed field must be updated here by hand.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mOnoff",
                "mMode",
                "mTemp",
                "mWind",
                "mWindDirect",
        };
    }
    
    /**
     * All fields are primitive, so this shallow clone is independent of the source.
     */
    @Override
    protected ClibMcbWkWorkStat clone() throws CloneNotSupportedException {
        return (ClibMcbWkWorkStat) super.clone();
    }
}
