/*
 * Adds mode and temperature to the base timer and classifies timers by the inherited mType.
 * setOnOff only writes type 5 or 2. isOnoffTimer also accepts 1, so any timer produced by setOnOff
 * passes that check.
 */
package com.galmevo.mnwk.data;

import com.galmevo.timer.data.ClibTimer;

/**
 * @brief 迷你悟空定时器模板
 */
public class ClibMcbWkTimer extends ClibTimer {
    public byte mMode;               /**< 工作模式*/
    public byte mTemp;               /**< 温度*/
    
    
    @Override
    public ClibMcbWkTimer clone() throws CloneNotSupportedException {
        return (ClibMcbWkTimer) super.clone();
    }
    
    public boolean isOnoffTimer() {
        // The type values are compared as plain numbers. For example, type 4 is not an on/off
        // timer.
        return mType == 1 || mType == 2 || mType == 5;
    }
    
    public boolean isTypeOffTimer() {
        return mType == 2;
    }
    
    public void setOnOff(boolean onOff) {
        // true stores 5 and false stores 2, so after setOnOff(false) isTypeOffTimer returns true.
        mType = (short) (onOff ? 5 : 2);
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
    
    public static String[] memberSequence() {
        // The inherited base field names come first, followed by mMode and mTemp.
        return new String[] {
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mMode",
                "mTemp",
        };
    }
}
