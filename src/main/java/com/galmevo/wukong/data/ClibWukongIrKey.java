/*
 * Describes one IR key: its ID; whether it can be learned, renamed or deleted; whether it is
 * learned, a snapshot key or needs decoding; and its name. The KEY_ constants are fixed IDs 0 to 9
 * for unknown, power, temperature, wind speed and mode keys. clone is a field copy, which is
 * enough because the only reference field is an immutable String.
 */
package com.galmevo.wukong.data;

/**
 * 空调红外按键信息
 *
 */
public class ClibWukongIrKey implements Cloneable{

    public static final byte KEY_UNKNOWN 	 = 0x00;
    public static final byte KEY_POWER   	 = 0x01;	//开关键
    public static final byte KEY_TEMP_ADD	 = 0x02;	//温度加
    public static final byte KEY_TEMP_CUT	 = 0x03;	//温度减
    public static final byte KEY_WIND_ADD	 = 0x04;	//风速加
    public static final byte KEY_WIND_CUT	 = 0x05;	//风速减
    public static final byte KEY_MODE_COOLING  = 0x06;	//制冷模式
    public static final byte KEY_MODE_HEATING  = 0x07;	//制热模式
    public static final byte KEY_MODE_BLOWING  = 0x08;	//送风模式
    public static final byte KEY_MODE_ECO = 0x09;	//省电模式


    /**按键ID*/
    public byte mId;
    /**是否支持学码*/
    public boolean mIsSupportLearn;
    /**是否支持重命名*/
    public boolean mIsSupportRename;
    /**是否支持删除*/
    public boolean mIsSupportDelete;
    /**是否已学得*/
    public boolean mIsLearned;
    /**是否快照键*/
    public boolean mIsSnapshotKey;
    /**是否需要解码*/
    public boolean mIsNeedDecode;
    /**按键名字*/
    public String mName;

    public static String[] memberSequence() {
        return new String[] {"mId", "mIsSupportLearn", "mIsSupportRename", "mIsSupportDelete", "mIsLearned", "mIsSnapshotKey", "mIsNeedDecode", "mName"};
    }

    @Override
    public ClibWukongIrKey clone() throws CloneNotSupportedException {
        return (ClibWukongIrKey) super.clone();
    }

    public byte getId() {
        return mId;
    }
    public String getName() {
        // Returns an empty string when the name is missing, so callers can display or compare it
        // without a null check.
        return mName != null ? mName : "";
    }
    public boolean isLearntKey() {
        return mIsLearned;
    }
    public boolean isSnapShortcutKey() {
        return mIsSnapshotKey;
    }
}
