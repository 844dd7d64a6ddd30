/*
 * Groups four picture-tuning values (brightness, contrast, saturation, gain) with getters and a
 * copy method, and memberSequence names them in declaration order.
 */
package com.galmevo.camera2.data;

/***
 * 视频饱和度属性
 */
public class ClibSaturation implements Cloneable{
    //亮度值
    public int mBrightnessValue;

    //对比度值
    public int mContrastValue;
    //饱和度值
    public int mSaturationValue;
    //增益值
    public int mGainValue;

    public static String[] memberSequence() {
        String[] member = {
                "mBrightnessValue",
                "mContrastValue",
                "mSaturationValue",
                "mGainValue"
        };
        return member;
    }

    @Override
    public ClibSaturation clone() throws CloneNotSupportedException {
        // All four fields are ints, so the shallow copy shares nothing with the original.
        return (ClibSaturation) super.clone();
    }

    public int getBrightnessValue() {
        return mBrightnessValue;
    }

    public int getContrastValue() {
        return mContrastValue;
    }

    public int getGainValue() {
        return mGainValue;
    }

    public int getSaturationValue() {
        return mSaturationValue;
    }
}
