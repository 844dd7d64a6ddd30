/*
 * One timer entry for the air conditioner, extending the generic timer with a mode and a
 * temperature. memberSequence puts the inherited fields first and the two new ones last, matching
 * the data structure order.
 */
package com.galmevo.lhaircon.data;

import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 一个空调定时计划の内容
 */
public class ClibLHAirconTimer extends ClibTimer {

    /** 定时类型: 定时模式为关机 */
    public static final byte TYPE_MODE_OFF  = 0x00;

    /** 定时类型: 定时模式为开机 */
    public static final byte TYPE_MODE_ON   = 0x01;

    /** 定时模式 */
    public byte   mMode;

    /** 定时温度 */
    public byte   mTemp;

    /**
     * 成员顺序, 按数据结构顺序
     * @return 成员顺序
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
                "mMode",
                "mTemp"
        };
    }

    /**
     * Shallow clone; the byte fields are copied by value.
     */
    public ClibLHAirconTimer clone() throws CloneNotSupportedException{
        return (ClibLHAirconTimer) super.clone();
    }

    public byte getMode() {
        return mMode;
    }

    public void setMode(byte mode) {
        mMode = mode;
    }

    public void setTemp(byte temp) {
        mTemp = temp;
    }

    /**
     * Returns the byte temperature widened to short.
     */
    public short getTemp() {
        return mTemp;
    }

    @Override
    public void setType(short type) {
        // Setting the type also stamps the current hour and minute, so a new timer starts at the
        // present time.
        mType = type;
        mHour = SysUtils.Time.getCurrentHour(true);
        mMin = SysUtils.Time.getCurrentMinute();

        // 类型4默认时长为60, 其他为0
        mDuration = mType == 4 ? (short) 60 : 0;
    }
}
