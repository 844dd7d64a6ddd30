/*
 * Describes a live video connection: whether it is established, which codec it uses, audio and
 * talk support, recording state, and the PTZ position with its limits. The REC_STA_ constants are
 * the values mRecordStatus takes, and the PTZ_ROLL_ constants name turning directions.
 * memberSequence names the fields, and clone gives an independent copy because every field is a
 * primitive.
 */
package com.galmevo.camera2.data;

/**
 * 视频信息
 */
public class ClibVideoInfo implements Cloneable {
    /**
     * Recording steps through these values in order. The two error values count the first and
     * second times the connection was not yet set up, before READY and then RUN.
     */
    public static final int REC_STA_INIT = 0;  // 准备开始录像,未开始,部分设备录文件,未使用
    public static final int REC_STA_ERROR1 = 1;//第一次出现连接未建立
    public static final int REC_STA_ERROR2 = 2;//第二次出现连接未建立
    public static final int REC_STA_READY = 3; // 准备好录像,要开始传数据前那一刻
    public static final int REC_STA_RUN = 4;   // 开始传录像数据

    // 云台转动方向
    public static final int PTZ_ROLL_STOP = 0;
    public static final int PTZ_ROLL_LEFT = 1;
    public static final int PTZ_ROLL_RIGHT = 2;
    public static final int PTZ_ROLL_UP = 3;
    public static final int PTZ_ROLL_DOWN = 4;
    //连接是否已建立
    public boolean mHasEstablish;
    //是否为264码流
    public boolean mIsH264;
    //早期端口可能不支持声音，上层在提供语音通话时，要查看这个标志
    //且要求mIsH264==true
    public boolean mSupportAudio;
    //早期端口可能不支持对讲，上层在提供对讲时，要查看这个标志
    //且要求mIsH264==true
    public boolean mSupportSpeek;
    //是否录像准备好， 只有在可以录像时返回true
    public boolean mRecordEnable;
    //录像流程的状态值, REC_STA_
    public byte mRecordStatus;
    //部分IPC支持告知云台位置
    public boolean mSupportRollPos;
    //水平位置
    public short mDegreeLr;
    //水平最大角度值
    public short mDegreeMaxLr;
    //垂直位置
    public short mDegreeUd;
    //垂直最大角度值
    public short mDegreeMaxUd;

    /**
     * Apart from mHasPtz, the names follow the order in which the fields are declared.
     */
    public static String[] memberSequence() {
        String[] member = {
                "mHasEstablish",
                // 该成员在本类中没有对应字段
                "mHasPtz",
                "mIsH264",
                "mSupportAudio",
                "mSupportSpeek",
                "mRecordEnable",
                "mRecordStatus",
                "mSupportRollPos",
                "mDegreeLr",
                "mDegreeMaxLr",
                "mDegreeUd",
                "mDegreeMaxUd"
        };
        return member;
    }

    @Override
    public ClibVideoInfo clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the copy is independent.
        return (ClibVideoInfo) super.clone();
    }

    /**
     * Each position has a matching maximum: mDegreeLr pairs with mDegreeMaxLr, and mDegreeUd pairs
     * with mDegreeMaxUd.
     */
    public short getDegreeLr() {
        return mDegreeLr;
    }

    public short getDegreeMaxLr() {
        return mDegreeMaxLr;
    }

    public short getDegreeMaxUd() {
        return mDegreeMaxUd;
    }

    public short getDegreeUd() {
        return mDegreeUd;
    }

    public boolean getRecordEnable() {
        return mRecordEnable;
    }

    public int getRecordStatus() {
        // Widens the stored byte to int. A return of 4, for example, matches REC_STA_RUN.
        return mRecordStatus;
    }

    public boolean hasEstablish() {
        return mHasEstablish;
    }

    public boolean isH264() {
        return mIsH264;
    }

    public boolean isSupportAudio() {
        return mSupportAudio;
    }

    public boolean isSupportRollPos() {
        return mSupportRollPos;
    }

    public boolean isSupportSpeek() {
        return mSupportSpeek;
    }

    public void setDegreeLr(short mDegreeLr) {
        this.mDegreeLr = mDegreeLr;
    }

    public void setDegreeMaxLr(short mDegreeMaxLr) {
        this.mDegreeMaxLr = mDegreeMaxLr;
    }

    public void setDegreeUd(short mDegreeUd) {
        this.mDegreeUd = mDegreeUd;
    }

    public void setRecordEnable(boolean mRecordEnable) {
        this.mRecordEnable = mRecordEnable;
    }

    public void setRecordStatus(byte mRecordStatus) {
        this.mRecordStatus = mRecordStatus;
    }

    public void setSupportRollPos(boolean mSupportRollPos) {
        this.mSupportRollPos = mSupportRollPos;
    }

    /**
     * The only setter for the vertical maximum. It keeps the m in its name, unlike the other
     * setters.
     */
    public void setmDegreeMaxUd(short mDegreeMaxUd) {
        this.mDegreeMaxUd = mDegreeMaxUd;
    }
}
