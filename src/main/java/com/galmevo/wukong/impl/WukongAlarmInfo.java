/*
 * Unpacks a 32-bit alarm word into separate fields by shifting and masking; bits 0 to 4 are not
 * read.
 */
package com.galmevo.wukong.impl;

/**
 * 报警的详细信息
 *
 */

public class WukongAlarmInfo {
    public byte mDirection; // 3
    public byte mSpeed; // 3
    public byte mTemp;// 5
    public byte mKey; // 4
    public byte mMode; // 3
    public byte mOnoff; // 1
    public byte mAction;// 4
    public byte mTrigger;// 4

    /**
     * Each field is the shift plus a width mask. For example, raw 0x00800000 sets only bit 23, so
     * mOnoff is 1 and every other field is 0.
     */
    public WukongAlarmInfo(int raw) {
        mDirection = (byte) (raw >> 5 & 7);
        mSpeed = (byte) (raw >> 8 & 7);
        mTemp = (byte) (raw >> 11 & 31);
        mKey = (byte) (raw >> 16 & 0xf);
        mMode = (byte) (raw >> 20 & 7);
        mOnoff = (byte) (raw >> 23 & 1);
        mAction = (byte) (raw >> 24 & 0xf);
        mTrigger = (byte) (raw >> 28 & 0xf);
    }

    public byte getMode() {
        return mMode;
    }

    public boolean getOnoff() {
        return mOnoff != 0;
    }

    public byte getTemp() {
        return mTemp;
    }
}
