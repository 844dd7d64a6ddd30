/*
 * Extends the generic timer with aircon settings: run mode, wind speed, temperature and scene
 * mode. memberSequence lists the inherited fields first, then this class's own fields. The type
 * codes 2, 4 and 5 drive both isOpen and the default duration set in setType. The temperature uses
 * the same ×10 scaling as ClibLkAirconStat.
 */
package com.galmevo.lkaircon.data;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * 定时数据
 */
public class ClibLkAirconTimer extends ClibTimer {
    /** 运行模式 */
    public byte mRunMode;
    /** 风速 */
    public byte mWindSpeed;
    /** 温度 */
    public short mTemp;
    /** 场景模式 */
    public byte mSceneMode;

    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                // ClibLkAirconTimer 自身实现的
                "mRunMode",
                "mWindSpeed",
                "mTemp",
                "mSceneMode"
        };
    }

    @Override
    public ClibLkAirconTimer clone() throws CloneNotSupportedException {
        return (ClibLkAirconTimer) super.clone();
    }

    @Override
    public boolean isOpen() {
        // Every type except 2 counts as open, so type 4 also reports true.
        return mType != 2;
    }

    public void setOpen(boolean open) {
        // Assigns mType directly instead of going through setType, so mDuration keeps its previous
        // value here.
        mType = open ? (short) 5 : (short) 2;
    }

    @Override
    public void setType(short type) {
        // The parent setter runs first, then the duration is adjusted: type 4 gets 60, types 2 and
        // 5 get 0, and any other type leaves mDuration unchanged.
        super.setType(type);
        switch (type) {
            case 4:
                mDuration = 60;
                break;
            case 2:
            case 5:
                mDuration = 0;
                break;
            default:
                break;
        }
    }

    /**
     * {@link ClibLkAirconStat#LK_WM_AERATION}
     * {@link ClibLkAirconStat#LK_WM_HOT}
     */
    public byte getRunMode() {
        return mRunMode;
    }

    public void setRunMode(byte runMode) {
        mRunMode = runMode;
    }

    /**
     * {@link ClibLkAirconStat#LK_FS_LOW}
     * {@link ClibLkAirconStat#LK_FS_MID}
     * {@link ClibLkAirconStat#LK_FS_HIGH}
     */
    public byte getWindSpeed() {
        return mWindSpeed;
    }

    public void setWindSpeed(byte windSpeed) {
        mWindSpeed = windSpeed;
    }

    public float getTemp() {
        // Divides the stored value by 10 and passes it to limitValue together with the bounds
        // LK_TEMP_MIN (5.0) and LK_TEMP_MAX (35.0). setTemp applies no such bounds.
        return BsLogicUtils.Business.limitValue(
                ClibLkAirconStat.LK_TEMP_MIN, ClibLkAirconStat.LK_TEMP_MAX, mTemp / ClibLkAirconStat.TEMP_RATE).floatValue();
    }

    public void setTemp(float temp) {
        // The cast truncates: 20.0 is stored as 200, and 20.56 as 205.
        mTemp = (short) (temp * ClibLkAirconStat.TEMP_RATE);
    }

    public byte getSceneMode() {
        return mSceneMode;
    }

    public void setSceneMode(byte sceneMode) {
        mSceneMode = sceneMode;
    }

    @Override
    public String toString() {
        return "ClibLkAirconTimer{" +
                "mRunMode=" + mRunMode +
                ", mWindSpeed=" + mWindSpeed +
                ", mTemp=" + mTemp +
                ", mSceneMode=" + mSceneMode +
                ", mId=" + mId +
                ", mEnable=" + mEnable +
                ", mType=" + mType +
                ", mHour=" + mHour +
                ", mMin=" + mMin +
                ", mWeek=" + mWeek +
                ", mDuration=" + mDuration +
                '}';
    }
}
