/*
 * Models one device timer: an id, enable flag, type, start hour and minute, weekday bitmap and a
 * duration in minutes, with -1 meaning no duration. setType stamps the current time and a default
 * duration for the new type, while modifyType changes only the type. The end time and the
 * cross-midnight check are derived from start plus duration, and ordering compares start time of
 * day only.
 */
package com.galmevo.timer.data;

import android.support.annotation.NonNull;

import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public abstract class ClibTimer implements Serializable, Cloneable, Comparable<ClibTimer> {
    /** 未定义 */
    public static final short TYPE_NONE = 0;
    /** 定时开灯(定时单灯) */
    public static final short TYPE_ON = 1;
    /** 定时关灯(定时单灯) */
    public static final short TYPE_OFF = 2;
    /** 周期定时(定时多灯、逢彩)  伴随着必有开灯、关灯 */
    public static final short TYPE_PERIOD_PLAN = 3;
    /** 带有提前开关的周期定时 */
    public static final short TYPE_PERIOD_ADVANCE = 4;
    /** 带有提前开关定时 */
    public static final short TYPE_ON_ADVANCE = 5;


    /** 添加一个定时器 */
    private static final short ID_ADD = 0;
    /** 定时器id */
    public short mId = 0;
    /** 是否可用 */
    public boolean mEnable = true;
    /** 定时器类型 */
    public short mType = TYPE_NONE;
    /** 小时 */
    public byte mHour = 0;
    /** 分钟 */
    public byte mMin;
    /** 每周启动的星期位图 */
    public byte mWeek;
    /** 持续时间(单位:分钟), 无持续时间时此值为 -1 */
    public short mDuration;
    /** 无持续时间标志 */
    private static final short NONE_DURATION_FLAG = -1;

    public static String[] memberSequence() {
        return new String[]{"mId", "mEnable", "mType", "mHour", "mMin", "mWeek", "mDuration" };
    }

    /**
     * A new timer carries id 0 and a zero duration rather than the -1 flag, so its end time equals
     * its start time until setType picks a default.
     */
    public ClibTimer() {
        mId = ID_ADD;
        mWeek = (byte) 0;
        mDuration = 0;
    }

    public short getId() {
        return mId;
    }

    public short getType() {
        return mType;
    }

    public byte getHour() {
        return mHour;
    }

    public byte getMin() {
        return mMin;
    }

    public byte getWeek() {
        return mWeek;
    }

    public short getDuration() {
        return mDuration;
    }

    public void setId(short id) {
        this.mId = id;
    }

    public void setHour(byte hour) {
        mHour = hour;
    }

    public void setMin(byte min) {
        mMin = min;
    }

    public void setDuration(short duration) {
        mDuration = duration;
    }

    public void setWeek(byte week) {
        mWeek = week;
    }

    /**
     * 判断当前定时器是否为开灯
     */
    public boolean isOpen() {
        return mType == TYPE_ON || mType == TYPE_ON_ADVANCE;
    }

    /**
     * 判断当前定时器是否为周期定时
     */
    public boolean isPeriod() {
        return mType == TYPE_PERIOD_PLAN || mType == TYPE_PERIOD_ADVANCE;
    }

    /**
     * 判断当前定时器是否包含提前开/关灯
     */
    public boolean isAdvance() {
        return mType == TYPE_ON_ADVANCE || mType == TYPE_PERIOD_ADVANCE;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    public void setType(short type) {
        // The type is stored before the defaults are picked because the switch below reads mType,
        // so TYPE_NONE and unknown types also fall to the 60-minute default.
        modifyType(type);

        // 各任务类型的默认执行时数分数据
        mHour = SysUtils.Time.getCurrentHour(true);
        mMin = SysUtils.Time.getCurrentMinute();
        switch (mType) {
            case ClibTimer.TYPE_ON:
            case ClibTimer.TYPE_OFF:
                // 直达任务无需任务执行时长
                mDuration = NONE_DURATION_FLAG;
                break;
            case ClibTimer.TYPE_ON_ADVANCE:
                // 提前开关任务无需任务执行时长
                mDuration = NONE_DURATION_FLAG;
                break;
            default:
                // 设置默认执行时长1小时
                mDuration = 60;
                break;
        }
    }

    /**
     * 修改定时器类型
     *
     * @param type 任务类型
     */
    public final void modifyType(short type) {
        mType = type;
    }

    /**
     * 定时器结束时刻跨天
     *
     * @return true：跨天 false：不跨天
     */
    public boolean isCrossDay() {
        if (mDuration == NONE_DURATION_FLAG) {
            return false;
        }
        // Compares the end minute of day against 1440; start 23:30 with 90 minutes gives 1410 + 90
        // = 1500, which crosses, and an end of exactly 00:00 also counts.
        return mHour * 60 + mMin + mDuration >= 1440;
    }

    public int getOffHour() {
        int offHour = mHour;
        if (mDuration != NONE_DURATION_FLAG) {
            // Carries whole hours from the minute sum and wraps at 24: 23:30 plus 90 minutes gives
            // (23 + 120 / 60) % 24 = 1.
            offHour = (mHour + (mDuration + mMin) / 60) % 24;
        }
        return offHour;
    }

    public int getOffMin() {
        int offMin = mMin;
        if (mDuration != NONE_DURATION_FLAG) {
            // The same example gives (30 + 90) % 60 = 0, so the end shows as 01:00.
            offMin = (mMin + mDuration) % 60;
        }
        return offMin;
    }

    /**
     * 获取定时器颜色
     */
    public int getColor() {
        return 0;
    }

    @Override
    public ClibTimer clone() throws CloneNotSupportedException {
        return (ClibTimer) super.clone();
    }

    @Override
    public int compareTo(@NonNull ClibTimer another) {
        // Orders by minute of day only, ignoring weekday, id and type; 18:00 against 07:30 gives
        // 1080 - 450 = 630, so the later start sorts after.
        int current = this.mHour * 60 + this.mMin;
        int another_cur = another.mHour * 60 + another.mMin;

        return current - another_cur;
    }
}
