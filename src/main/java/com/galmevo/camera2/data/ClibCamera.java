/*
 * Carries a camera's handle and its support flags for recording, flipping, PTZ and PIR, and
 * memberSequence lists the five field names in declaration order.
 */
package com.galmevo.camera2.data;

/**
 * 摄像机数据
 */
public class ClibCamera implements Cloneable {

    //摄像机句柄
    public int mCameraHandle;
    //是否支持录像
    public boolean mSupportRecord;
    //是否支持镜像翻转
    public boolean mSupportFlip;
    //云台功能是否支持，ptz参考云台功能的英文解释
    public boolean mSupportPtz;
    //是否支持pir
    public boolean mSupportPir;

    public static String[] memberSequence() {
        String[] member = {
                "mCameraHandle",
                "mSupportRecord",
                "mSupportFlip",
                "mSupportPtz",
                "mSupportPir"
        };
        return member;
    }

    @Override
    protected ClibCamera clone() throws CloneNotSupportedException {
        // Every field is a primitive, so this shallow copy is fully independent of the original.
        return (ClibCamera) super.clone();
    }

    public int getCameraHandle() {
        return mCameraHandle;
    }

    public boolean isSupportFlip() {
        return mSupportFlip;
    }

    public boolean isSupportPtz() {
        return mSupportPtz;
    }

    public boolean isSupportRecord() {
        return mSupportRecord;
    }
}
