/*
 * Describes the current video stream settings: quality level or custom size, frame rate, bit rate,
 * viewer count, transport, PTZ roll speed and a nested set of picture values. The IR_STA_ and
 * PIR_LEVEL_ constants are byte codes, and the QUALITY_ constants are the values mQuality holds.
 * clone deep-copies the nested picture values, so a copy can be changed without touching the
 * original.
 */
package com.galmevo.camera2.data;

/**
 * 视频状态
 */
public class ClibVideoStat implements Cloneable {
    //红外状态
    public static final byte IR_STA_CLOSE = 0;
    public static final byte IR_STA_OPEN = 1;
    public static final byte IR_STA_AUTO = 2;

    //pir灵敏度
    public static final byte PIR_LEVEL_CLOSE = 0;
    public static final byte PIR_LEVEL_LOW = 1;
    public static final byte PIR_LEVEL_NORMAL = 2;
    public static final byte PIR_LEVEL_HIGHT = 3;

    //自适应
    public static final int QUALITY_SMART = 0;
    //流畅
    public static final int QUALITY_SMOOTH = 1;
    //清晰
    public static final int QUALITY_CLEAR = 2;
    //高清
    public static final int QUALITY_720P = 3;

    //是否自定义分辨率
    public boolean mIsCustomQuality;
    //清晰度标识符，分流畅/清晰/高清三档(目前固件端还有默认档，即自适应档，0)
    public int mQuality;
    //长宽
    public int mWidth;
    /**
     * The height paired with mWidth. Both are meaningful mainly when mIsCustomQuality is set.
     */
    public int mHeight;

    //帧数
    public int mFps;
    //码率
    public int mBitRate;

    //视频观众数目(相机控制设备使用关联连接)
    public int mClientCount;
    public boolean mIsTcp;
    public int mRollSpeed;
    /**
     * A nested object, so clone copies it separately instead of sharing it.
     */
    public ClibSaturation mSaturation;

    public static String[] memberSequence() {
        String[] member = {
                "mIsCustomQuality",
                "mQuality",
                "mWidth",
                "mHeight",
                "mFps",
                "mBitRate",
                "mClientCount",
                "mIsTcp",
                "mRollSpeed",
                "mSaturation"
        };
        return member;
    }

    @Override
    public ClibVideoStat clone() throws CloneNotSupportedException {
        ClibVideoStat clibVideoStat = (ClibVideoStat) super.clone();
        // Without this line, changing brightness on the copy would change it on the original too.
        // A null value stays null.
        clibVideoStat.mSaturation = mSaturation == null ? null : mSaturation.clone();
        return clibVideoStat;
    }

    public int getBitRate() {
        return mBitRate;
    }

    public int getClientCount() {
        return mClientCount;
    }

    public int getFps() {
        return mFps;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Returns the raw code. For example, 3 means QUALITY_720P and 0 means the adaptive
     * QUALITY_SMART level.
     */
    public int getQuality() {
        return mQuality;
    }

    public int getRollSpeed() {
        return mRollSpeed;
    }

    public ClibSaturation getSaturation() {
        return mSaturation;
    }

    public int getWidth() {
        return mWidth;
    }

    public boolean isCustomQuality() {
        return mIsCustomQuality;
    }

    public boolean isTcp() {
        return mIsTcp;
    }
}
