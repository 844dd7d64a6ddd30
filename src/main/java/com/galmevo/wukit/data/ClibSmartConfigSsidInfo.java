/*
 * Holds an SSID and its character-set code for SmartConfig; the SSID is always stored as exactly
 * 32 bytes.
 */
package com.galmevo.wukit.data;

import android.support.annotation.NonNull;

import java.util.Arrays;

/**
 * SmartConfig使用的SSID信息，SSID固定为32字节
 */
public class ClibSmartConfigSsidInfo {
    //Big5编码
    public static final byte CHARACTER_BIG5 = 0x02;
    //GBK编码
    public static final byte CHARACTER_GBK = 0x01;
    //UTF-8编码
    public static final byte CHARACTER_UTF8 = 0x00;
    //字符编码类型
    public byte mCharacterSet;
    //SSID
    public byte[] mSsid;

    public ClibSmartConfigSsidInfo(byte type, @NonNull byte[] ssid) {
        this.mCharacterSet = type;
        // Arrays.copyOf pads a shorter SSID with zero bytes and cuts a longer one at 32. A 5-byte
        // SSID becomes those 5 bytes followed by 27 zeros. A null ssid throws
        // NullPointerException.
        mSsid = Arrays.copyOf(ssid, 32);
    }

    public static String[] memberSequence() {
        return new String[]{
                "mCharacterSet", "mSsid"
        };
    }
}
