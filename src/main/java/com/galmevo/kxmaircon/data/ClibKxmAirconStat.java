/*
 * Holds the air conditioner's on/off state, work mode, set and room temperatures, fan speed and
 * energy flag as public fields, with constants for ranges and codes. The two changeNext methods
 * step mode and fan speed through fixed cycles. getShowFanSpeed maps the fan code onto a reversed
 * display scale.
 */
package com.galmevo.kxmaircon.data;

public class ClibKxmAirconStat implements Cloneable{
    public static final byte KXM_TEMP_MIN = 5;
    public static final byte KXM_TEMP_MAX = 35;
    public static final byte KXM_POWER_COLD_TEMP = 28;
    public static final byte KXM_POWER_HOT_TEMP = 16;
    /** 未指定模式*/
    public static final byte KXM_WM_UNKNOWN = 0;
    /** 冷风模式*/
    public static final byte KXM_WM_COLD = 1;
    /** 热风模式*/
    public static final byte KXM_WM_FAN_HOT = 2;
    /** 热水模式*/
    public static final byte KXM_WM_WATER_HOT = 3;
    /** 热水和热风暖模式*/
    public static final byte KXM_WM_FAN_WATER_HOT = 4;
    public static final byte KXM_WM_XINFENG = 5;
    /** 未指定风速*/
    public static final byte KXM_FS_UNKNOWN = 0;
    /** 低风速*/
    public static final byte KXM_FS_LOW = 1;
    /** 中风速*/
    public static final byte KXM_FS_MIDDLE = 2;
    /** 高风速*/
    public static final byte KXM_FS_HIGH = 3;
    /** 自动风速*/
    public static final byte KXM_FS_AUTO = 4;
    public boolean mOnoff;
    public byte mWorkMode;
    public byte mSetTemp;
    public byte mRoomTemp;
    public byte mFanSpeed;
    public boolean mEnergyCons;


    /**
     * Returns the six field names as strings in a fixed order, spelled exactly as the declared
     * fields.
     */
    public static String[] memberSequence() {
        return new String[] { "mOnoff", "mWorkMode", "mSetTemp",  "mRoomTemp","mFanSpeed","mEnergyCons" };
    }

    @Override
    protected ClibKxmAirconStat clone() throws CloneNotSupportedException {
        return (ClibKxmAirconStat) super.clone();
    }

    public boolean isOnoff() {
        return mOnoff;
    }

    public byte getWorkMode() {
        return mWorkMode;
    }

    public byte getSetTemp() {
        return mSetTemp;
    }

    public byte getRoomTemp() {
        return mRoomTemp;
    }

    public byte getFanSpeed() {
        return mFanSpeed;
    }

    public void setOnoff(boolean onoff) {
        mOnoff = onoff;
    }

    public void setWorkMode(byte mode) {
        mWorkMode = mode;
    }

    /**
     * Cycles 1 to 4 and wraps to cold. For example, 4 becomes 5, which exceeds
     * KXM_WM_FAN_WATER_HOT and turns into 1. KXM_WM_XINFENG (5) becomes 6 and also goes to 1,
     * while 0 or a negative result becomes 1, so this method never yields 5.
     */
    public void changeNextMode() {
        byte workmode = (byte) (mWorkMode + 1);
        if(workmode > KXM_WM_FAN_WATER_HOT){
            workmode = KXM_WM_COLD;
        }
        if(workmode < KXM_WM_COLD){
            workmode = KXM_WM_COLD;
        }
        setWorkMode(workmode);
    }

    public void setSetTemp(byte temp) {
        mSetTemp = temp;
    }

    public void setFanSpeed(byte speed) {
        mFanSpeed = speed;
    }

    public void setEnergyCons(boolean energyCons) {
        mEnergyCons = energyCons;
    }

    public boolean isEnergyCons() {
        return mEnergyCons;
    }

    /** 转换为界面显示值：低风速为3，中风速为2，高风速为1，其他为0 */
    public byte getShowFanSpeed() {
        byte speed = 0;
        switch (mFanSpeed) {
            case KXM_FS_LOW:
                speed = 3;
                break;
            case KXM_FS_MIDDLE:
                speed = 2;
                break;
            case KXM_FS_HIGH:
                speed = 1;
                break;
        }
        return speed;
    }

    /**
     * Cycles low, middle, high, auto, then back to low. For example, auto (4) plus 1 exceeds
     * KXM_FS_AUTO and becomes 1, and unknown (0) steps to 1. A stored -1 gives 0 and jumps to
     * auto.
     */
    public void changeNextSpeed() {
        byte speed = ClibKxmAirconStat.KXM_FS_UNKNOWN;
        speed = (byte) (mFanSpeed + 1);
        if (speed > ClibKxmAirconStat.KXM_FS_AUTO) {
            speed = ClibKxmAirconStat.KXM_FS_LOW;
        } else if (speed <= ClibKxmAirconStat.KXM_FS_UNKNOWN) {
            speed = ClibKxmAirconStat.KXM_FS_AUTO;
        }
        setFanSpeed(speed);
    }

}
