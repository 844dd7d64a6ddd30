/*
 * Carries one block of audio bytes with its channel count, bits per sample and samples per second,
 * and memberSequence names the four fields in declaration order.
 */
package com.galmevo.camera2.data;

/**
 * 声音数据
 */
public class ClibSoundData implements Cloneable {

    //声音数据
    public byte[] mDatas;
    //声音通道数
    public byte mChannels;
    //声音数据采样位数
    public byte mBits;
    //声音数据每秒采样数
    public short mSamples;

    public static String[] memberSequence() {
        String[] member = {
                "mDatas",
                "mChannels",
                "mBits",
                "mSamples"
        };
        return member;
    }

    @Override
    public ClibSoundData clone() throws CloneNotSupportedException {
        // The copy shares the same mDatas array, so changing a byte through one object shows up in
        // the other.
        return (ClibSoundData) super.clone();
    }

    public byte getBits() {
        return mBits;
    }

    public byte getChannels() {
        return mChannels;
    }

    public byte[] getDatas() {
        return mDatas;
    }

    public short getSamples() {
        return mSamples;
    }

    public void setBits(byte mBits) {
        this.mBits = mBits;
    }

    public void setChannels(byte mChannels) {
        this.mChannels = mChannels;
    }

    public void setDatas(byte[] mDatas) {
        // Stores the caller's array itself, so later writes to that array change this object's
        // audio data.
        this.mDatas = mDatas;
    }

    public void setSamples(short mSamples) {
        this.mSamples = mSamples;
    }
}
