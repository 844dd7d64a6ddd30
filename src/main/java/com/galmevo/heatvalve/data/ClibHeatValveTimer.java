/*
 * Extends the base timer with five temperatures (set, start, end, max, min), each stored as a
 * whole-part byte plus a tenths byte. Setters split a float into the two bytes, and getters
 * rebuild and bound it. Setting the constant-temperature type also fills in a default start time,
 * duration, week value and max/min limits.
 */
package com.galmevo.heatvalve.data;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class ClibHeatValveTimer extends ClibTimer {
    /**
     * The Desc byte of each temperature holds tenths and is divided by this rate when rebuilding
     * the value.
     */
    private static final int RATE_TEMP = 10;
    /**
     * Marker byte that isSimpleTimer looks for in the temperature fields.
     */
    public static final byte SIMPLE_TEMP_VALUE = (byte)0xFF;
    public static final short TYPE_CONST_TEMP = 0x06;
    
    public byte mTempDesc;
    public byte mTempEndDesc;
    public byte mTempEndInt;
    public byte mTempInt;
    public byte mTempMaxDesc;
    public byte mTempMaxInt;
    public byte mTempMinDesc;
    public byte mTempMinInt;
    public byte mTempStartDesc;
    public byte mTempStartInt;
    
    /**
     * Base timer fields come first, then each temperature as whole part followed by tenths;
     * renaming a field means updating these strings.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mTempInt",
                "mTempDesc",
                "mTempStartInt",
                "mTempStartDesc",
                "mTempEndInt",
                "mTempEndDesc",
                "mTempMaxInt",
                "mTempMaxDesc",
                "mTempMinInt",
                "mTempMinDesc",
        };
    }
    
    @Override
    public ClibHeatValveTimer clone() throws CloneNotSupportedException {
        return (ClibHeatValveTimer) super.clone();
    }
    
    public float getEndTemp() {
        // Rebuilt as whole part plus tenths, e.g. 20 and 5 give 20.5, then passed to limitValue
        // with bounds 5.0 and 30.5.
        float future = mTempEndInt + 1.0f * mTempEndDesc / RATE_TEMP;
        return BsLogicUtils.Business.limitValue(5.0f, 
                30.5f, future).floatValue();
    }
    
    public float getMaxTemp() {
        float future = mTempMaxInt + 1.0f * mTempMaxDesc / RATE_TEMP;
        return BsLogicUtils.Business.limitValue(5.0f, 
                30.5f, future).floatValue();
    }
    
    public float getMinTemp() {
        float future = mTempMinInt + 1.0f * mTempMinDesc / RATE_TEMP;
        return BsLogicUtils.Business.limitValue(5.0f, 
                30.5f, future).floatValue();
    }
    
    public float getStartTemp() {
        float future = mTempStartInt + 1.0f * mTempStartDesc / RATE_TEMP;
        return BsLogicUtils.Business.limitValue(5.0f, 
                30.5f, future).floatValue();
    }
    
    public float getTemp() {
        // Unlike the other temperatures the lower bound here is 4.5, the value isTimerOFF tests
        // for.
        float future = mTempInt + 1.0f * mTempDesc / RATE_TEMP;
        return BsLogicUtils.Business.limitValue(4.5f, 
                30.5f, future).floatValue();
    }

    @Override
    public boolean isPeriod() {
        // The constant-temperature type also counts as a period timer, in addition to whatever the
        // base class accepts.
        return super.isPeriod() || mType == TYPE_CONST_TEMP;
    }

    public boolean isSimpleTimer() {
        // Simple when both set-temperature bytes hold the marker, or both start bytes do and the
        // unbounded end temperature is 4.5 or lower.
        if (mTempInt == SIMPLE_TEMP_VALUE && mTempDesc == SIMPLE_TEMP_VALUE) {
            return true;
        }
        return mTempStartInt == SIMPLE_TEMP_VALUE 
                && mTempStartDesc == SIMPLE_TEMP_VALUE
                && mTempEndInt + 1.0f * mTempEndDesc / RATE_TEMP <= 4.5f;
    }
    
    /**
     * 是否是关闭定时器
     * 
     * @return <ul>
     * <li/> 定时器温度不高于OFF时温度
     * </ul> 
     */
    public boolean isTimerOFF() {
        return getTemp() <= 4.5f;
    }
    
    public void setEndTemp(float endTemp) {
        mTempEndInt = (byte) endTemp;
        mTempEndDesc = (byte) (endTemp * RATE_TEMP - mTempEndInt * RATE_TEMP);
    }
    
    public void setMaxTemp(float maxTemp) {
        mTempMaxInt = (byte) maxTemp;
        mTempMaxDesc = (byte) (maxTemp * RATE_TEMP - mTempMaxInt * RATE_TEMP);
    }
    
    public void setMinTemp(float minTemp) {
        mTempMinInt = (byte) minTemp;
        mTempMinDesc = (byte) (minTemp * RATE_TEMP - mTempMinInt * RATE_TEMP);
    }

    public void setStartTemp(float startTemp) {
        mTempStartInt = (byte) startTemp;
        mTempStartDesc = (byte) (startTemp * RATE_TEMP - mTempStartInt * RATE_TEMP);
    }

    public void setTemp(float temp) {
        // Splits by truncation into a whole part and tenths: 20.5 gives 20 and 205 − 200 = 5.
        mTempInt = (byte) temp;
        mTempDesc = (byte) (temp * RATE_TEMP - mTempInt * RATE_TEMP);
    }

    @Override
    public void setType(short type) {
        // The base class records the type first; only the constant-temperature type then
        // overwrites start time, duration, week and the max/min whole parts.
        super.setType(type);
        if (type == TYPE_CONST_TEMP) { // 恒温模式
            mHour = 7; // 从7:00开始
            mMin = 0;
            // mDuration counts minutes here: 60 × 15 = 900.
            mDuration = 60 * 15; // 默认15小时运行
            mWeek = 62;
            mTempMaxInt = 18; // 默认最高温度18
            mTempMinInt = 15; // 默认最低温度15
        }
    }
}
