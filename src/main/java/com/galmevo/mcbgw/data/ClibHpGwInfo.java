/*
 * Holds a gateway's SMS settings together with an array of receiving phone entries, whose field
 * names memberSequence lists in order.
 */
package com.galmevo.mcbgw.data;

/**
 * C语言网关 HomePuls设备信息
 */
public class ClibHpGwInfo implements Cloneable {
    public static String[] memberSequence() {
        return new String[] {
                "mSupportAppInfo",
                "mSupportSms",
                "mSmsLanguage",
                "mPhoneUser"
        };
    }

    // 是否支持app绑定信息
    public boolean mSupportAppInfo;
    // 是否开启短信功能
    public boolean mSupportSms;
    // 短信语言
    public byte mSmsLanguage;
    // 短信接收手机
    public ClibHpGwPhone[] mPhoneUser;

    /**
     * Copies the phone array and each entry, so the copy can be edited apart from the original.
     * Every entry must be non-null, or the element clone fails.
     */
    @Override
    protected ClibHpGwInfo clone() throws CloneNotSupportedException {
        ClibHpGwInfo ret = (ClibHpGwInfo) super.clone();
        if (mPhoneUser != null) {
            ret.mPhoneUser = mPhoneUser.clone();
            for (int i = 0; i < mPhoneUser.length; ++i) {
                ret.mPhoneUser[i] = mPhoneUser[i].clone();
            }
        }

        return ret;
    }
}
