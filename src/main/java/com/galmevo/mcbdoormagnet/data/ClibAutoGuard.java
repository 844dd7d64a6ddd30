/*
 * Holds one scheduled guard plan: an enable flag, a start hour and an end hour, and a type that is
 * either guard on or guard off. All fields are primitives, so clone gives a full independent copy.
 */
package com.galmevo.mcbdoormagnet.data;

public class ClibAutoGuard implements Cloneable {
    /** 布防模式 */
    public final static int TYPE_GUARD_ON = 1;
    /** 撤防模式 */
    public final static int TYPE_GUARD_OFF = 2;

    /** 是否使能 */
    public boolean mEnable;
    /** 计划开始时间 */
    public byte mStartHour;
    /** 计划结束时间 */
    public byte mEndHour;
    /**
     * 计划类型。<br>
     * {@link ClibAutoGuard#TYPE_GUARD_ON ClibAutoGuard.TYPE_GUARD_ON} 布防模式<br>
     * {@link ClibAutoGuard#TYPE_GUARD_OFF ClibAutoGuard.TYPE_GUARD_OFF} 撤防模式
     */
    public byte mType;

    /**
     * Field names as plain strings in a fixed order. Renaming or reordering a field does not
     * update this list, so both must be changed together.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mEnable",
                "mStartHour",
                "mEndHour",
                "mType" };
    }

    @Override
    protected ClibAutoGuard clone() throws CloneNotSupportedException {
        return (ClibAutoGuard) super.clone();
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    public byte getStartHour() {
        return mStartHour;
    }

    /**
     * Accepts any byte, with no check against a 0 to 23 hour range.
     */
    public void setStartHour(byte startHour) {
        this.mStartHour = startHour;
    }

    public byte getEndHour() {
        return mEndHour;
    }

    /**
     * No check is made that the end hour is after the start hour.
     */
    public void setEndHour(byte endHour) {
        this.mEndHour = endHour;
    }

    public byte getType() {
        return mType;
    }

    /**
     * Any byte is accepted, not only TYPE_GUARD_ON or TYPE_GUARD_OFF.
     */
    public void setType(byte type) {
        this.mType = type;
    }
}
