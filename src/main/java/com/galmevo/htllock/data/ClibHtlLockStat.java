/*
 * Common lock status: ring switch, volume, language and battery level. It also holds the allowed
 * volume and language codes, and action codes for setting the volume, setting the language, remote
 * unlock and querying the password. The two check methods accept only the listed codes, so a zero
 * or unknown byte fails.
 */
package com.galmevo.htllock.data;

/**
 * 智能门锁设备常用状态信息
 * <p>
 * memberSequence 为字段顺序协议
 * </p>
 * */
public class ClibHtlLockStat implements Cloneable {
    /* 铃声音量 */
    public static final int VALUE_VOLUME_HIGH = 1;
    public static final int VALUE_VOLUME_MID = 2;
    public static final int VALUE_VOLUME_LOW = 3;
    public static final int VALUE_VOLUME_MUTE = 4;

    /* 系统语言 */
    public static final int VALUE_LANG_CHINESE = 1;
    public static final int VALUE_LANG_ENGLISH = 2;

    /* 设置铃声音量 */
    public static final byte ACT_SET_VOLUME     = 100;
    /* 设置系统语言 */
    public static final byte ACT_SET_LANGUAGE   = 101;
    /* 远程开锁 */
    public static final byte ACT_OPEN_LOCK      = 102;
    /* 查询密码 */
    public static final byte ACT_QUERY_PIN = 103;

    // 铃声开关
    public boolean mOnOff;
    // 铃声音量, refer to VALUE_VOLUME_ as final value
    public byte mVolume;
    // 语言, refer to VALUE_LANG_ as final value
    public byte mLanguage;
    // 电池
    public byte mBattery;

    /**
     * 检查音量值是否正确
     */
    public boolean checkVolumeValid() {
        // mVolume is widened to int for each comparison, so only 1 to 4 pass; for example 0 or 5
        // returns false.
        return mVolume == VALUE_VOLUME_HIGH
                || mVolume == VALUE_VOLUME_MID
                || mVolume == VALUE_VOLUME_LOW
                || mVolume == VALUE_VOLUME_MUTE;
    }

    /**
     * 检查语言值是否正确
     */
    public boolean checkLanguageValid() {
        // Only 1 or 2 pass; a zero left by the default constructor returns false.
        return mLanguage == VALUE_LANG_CHINESE || mLanguage == VALUE_LANG_ENGLISH;
    }

    public ClibHtlLockStat() {
    }

    @Override
    protected ClibHtlLockStat clone() throws CloneNotSupportedException {
        return (ClibHtlLockStat) super.clone();
    }

    public static String[] memberSequence() {
        return new String[] {"mOnOff", "mVolume", "mLanguage", "mBattery"};
    }
}
