/*
 * Extends the generic timer with an air conditioner mode and temperature. setType fixes the
 * duration for each known type and clears mode and temperature, so mode and temperature must be
 * set after the type. The getters and setters fall back to cold mode and clamp temperatures to
 * KXM_TEMP_MIN..KXM_TEMP_MAX.
 */
package com.galmevo.kxmaircon.data;

import com.galmevo.timer.data.ClibTimer;

public class ClibKxmAirconTimer extends ClibTimer{
    public byte mMode;
    public byte mTemp;

    public static String[] memberSequence() {
        // Base timer fields come first, then the two added here.
        return new String[] { "mId", "mEnable", "mType",  "mHour","mMin", "mWeek","mDuration","mMode","mTemp" };
    }

    @Override
    public ClibKxmAirconTimer clone() throws CloneNotSupportedException {
        return (ClibKxmAirconTimer) super.clone();
    }

    /**
     * 定时类型是否为打开
     */
    public boolean isOnoff() {
        // Types 1, 3, 4 and 5 give true; type 2 and unknown types give false.
        if (mType == 1) {
            return true;
        } else if (mType == 4) {
            return true;
        } else if (mType == 2) {
            return false;
        } else if (mType == 3) {
            return true;
        } else if (mType == 5) {
            return true;
        }
        return false;
    }
    /**
     * 设置定时类型
     * 修改时要注意此类的切换逻辑
     */
    @Override
    public void setType(short type) {
        super.setType(type);
        // Switches on mType after super.setType has stored it. Types 1, 2 and 5 get duration 0,
        // and types 3 and 4 get 60. Any other type returns early, leaving mode and temperature
        // untouched.
        switch (mType) {
            case 1:
                // 打开
                mDuration = 0;
                break;
            case 4:
                // 间隔,打开
                mDuration = 60;
                break;
            case 2:
                // 关闭
                mDuration = 0;
                break;
            case 3:
                // 间隔，打开
                mDuration = 60;
                break;
            case 5:
                // 打开
                mDuration = 0;
                break;
            default:
                return;
        }
        mMode = 0;
        mTemp = 0;
    }

    /**
     * 空调定时是间隔还是周期
     */
    @Override
    public boolean isPeriod() {
        return mType == 3 || mType == 4;
    }

    /**
     * On turns type 2 into 5, off turns 1 and 5 into 2. A type already in the given state, and
     * other types, are left unchanged.
     */
    public void setOnOff(boolean b) {
        if (mType == 2 && b) {
            mType = 5;
        } else if ((mType == 1 || mType == 5) && !b) {
            mType = 2;
        }
    }

    public byte getMode() {
        if (mMode == 0) {
            // 默认为制冷模式
            return ClibKxmAirconStat.KXM_WM_COLD;
        }
        return mMode;
    }

    public void setMode(byte mode) {
        // Anything outside 1..4 becomes cold, so KXM_WM_XINFENG (5) cannot be stored through this
        // setter.
        if (mode <= 0 || mode > 4){
            mode = ClibKxmAirconStat.KXM_WM_COLD;
        }
        mMode = mode;
    }

    /**
     * 返回pm值
     */
    public short getPM25(){
        // Reads mTemp as unsigned, so a stored byte of -56 gives 200.
        return (short) (mTemp & 0xFF);
    }

    public byte getTemp() {
        // Clamps on read and writes the clamped value back into mTemp.
        if (mTemp < ClibKxmAirconStat.KXM_TEMP_MIN) {
            mTemp = ClibKxmAirconStat.KXM_TEMP_MIN;
        }else if(mTemp > ClibKxmAirconStat.KXM_TEMP_MAX) {
            mTemp = ClibKxmAirconStat.KXM_TEMP_MAX;
        }
        return mTemp;
    }

    public void setTemp(short pm) {
        // Clamping happens on the short before the narrowing cast, so 300 becomes 35 rather than
        // wrapping to 44.
        if (pm < ClibKxmAirconStat.KXM_TEMP_MIN) {
            pm = ClibKxmAirconStat.KXM_TEMP_MIN;
        } else if (pm > ClibKxmAirconStat.KXM_TEMP_MAX) {
            pm = ClibKxmAirconStat.KXM_TEMP_MAX;
        }
        mTemp = (byte) pm;
    }
}
