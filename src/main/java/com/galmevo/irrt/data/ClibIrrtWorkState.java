/*
 * Holds the appliance work state (power, mode, temperature, fan speed and fan direction) that JNI
 * fills in memberSequence order. McbIrrtSlave reads it through the getters and edits it in place
 * through the setters for local display.
 */
package com.galmevo.irrt.data;

/**
 * 远程红外工作状态
 */
public class ClibIrrtWorkState implements Cloneable {
    /**
     * 注意，这里类的成员顺序不要随意改变，修改后JNI中的变量初始化也要一起修改
     */
    public static String[] memberSequence() {
        // The strings must equal the field names below exactly, since they name the members to
        // fill.
        return new String[] {
            "mOnoff",
            "mMode",
            "mTemp",
            "mWind",
            "mWindDirect"
        };
    }

    public boolean mOnoff;
    public byte mMode;
    public byte mTemp;
    public byte mWind;
    public byte mWindDirect;

    public ClibIrrtWorkState() {}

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


    @Override
    protected ClibIrrtWorkState clone() throws CloneNotSupportedException {
        // Every field is a primitive, so super.clone already gives a full, independent copy.
        return (ClibIrrtWorkState) super.clone();
    }
}
