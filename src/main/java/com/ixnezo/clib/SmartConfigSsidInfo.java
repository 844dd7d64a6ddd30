/*
 * Holds the SSID and character set for a smart-config request, with the SSID always stored as
 * exactly 32 bytes.
 */
package com.ixnezo.clib;

import android.support.annotation.NonNull;

import java.util.Arrays;

public class SmartConfigSsidInfo {
	public final static byte CHARACTER_UTF8 = 0;//utf8字符编码
    public final static byte CHARACTER_GBK = 1;//gbk字符编码
    public final static byte CHARACTER_BIG5 = 2;//big5字符编码
	
	
	public byte character_set;
	public byte[] ssid; //长度32

    public SmartConfigSsidInfo(byte character_set, @NonNull byte[] ssid){
        this.character_set = character_set;
        // Arrays.copyOf pads a short SSID with zero bytes and truncates a long one, so a 5-byte
        // SSID becomes 5 bytes followed by 27 zeros.
        this.ssid = Arrays.copyOf(ssid,32);
    }
}
