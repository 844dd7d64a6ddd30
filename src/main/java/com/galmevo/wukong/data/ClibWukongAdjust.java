/*
 * Holds an air conditioner's fine-tune settings: support flags for state adjustment and room
 * temperature correction, the same-code and reversed-wind flags, and the correction's maximum,
 * minimum and current value. memberSequence lists the eight field names in declaration order.
 * clone is a plain field copy because every field is primitive, and the getters only return
 * fields.
 */
package com.galmevo.wukong.data;

/**
 * 悟空微调设置
 */
public class ClibWukongAdjust implements Cloneable {

    /**是否支持微调*/
    public boolean mIsSupportStatAdjust;
    /**开关码是否相同*/
    public boolean mIsOnoffSameCode;
    /**风模式码是否相同*/
    public boolean mIsWindModeSameCode;
    /**风速是否反向*/
    public boolean mIsWindOpposite;
    /**是否支持室温矫正*/
    public boolean mIsSupportRoomTempAdjust;
    /**室温矫正最大值*/
    public short mRoomTempAdjustMax;
    /**室温矫正最小值*/
    public short mRoomTempAdjustMin;
    /**室温矫正值*/
    public short mRoomTempAdjustValue;

    /**
     * The names are plain strings, so renaming or reordering a field does not update this list.
     */
    public static String[] memberSequence() {
        return new String[] {"mIsSupportStatAdjust", "mIsOnoffSameCode", "mIsWindModeSameCode", "mIsWindOpposite", "mIsSupportRoomTempAdjust", "mRoomTempAdjustMax", "mRoomTempAdjustMin", "mRoomTempAdjustValue"};
    }

    @Override
    public ClibWukongAdjust clone() throws CloneNotSupportedException {
        return (ClibWukongAdjust) super.clone();
    }

    public boolean isOnoffSameCode() {
        return mIsOnoffSameCode;
    }
    public boolean isSupportRoomTempAdjust() {
        return mIsSupportRoomTempAdjust;
    }
    public boolean isSupportStatAdjust() {
        return mIsSupportStatAdjust;
    }
    public boolean isWindModeSameCode() {
        return mIsWindModeSameCode;
    }
    public boolean isWindOpposite() {
        return mIsWindOpposite;
    }
    public short getRoomTempAdjustMax() {
        return mRoomTempAdjustMax;
    }
    public short getRoomTempAdjustMin() {
        return mRoomTempAdjustMin;
    }
    public short getRoomTempAdjustValue() {
        return mRoomTempAdjustValue;
    }
}
