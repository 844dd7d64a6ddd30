/*
 * Summarizes one device: its control handle, serial number, three type levels, an mIsLnkg value
 * and an authorization state. makeDigest builds a digest from the type values alone and leaves
 * every other field at zero. Helper methods interpret the authorization byte and detect unset type
 * values, and clone and memberSequence support copying.
 */
package com.galmevo.wukit.data;

/**
 *    功能：简单设备信息
 */
public class ClibDevDigest implements Cloneable {

    // region 常量

    private static final byte AUTH_STATE_NONE   = 0;    // 已授权
    private static final byte AUTH_STATE_FAIL   = 1;    // 授权失败

    public static final int NOT_SUPPORT_LA          = -1;
    public static final int SUPPORT_LA              = 1;
    public static final int SUPPORT_LA_UNKOWN       = 0;

    // endregion


    // region 变量

    /*! 设备在线控制句柄 */
    public int mHandle;

    /*! 设备在线唯一识别号 */
    public long mSn;

    // 设备类型
    /*! 设备大类型，每个大类型设备可能有多个子类型 */
    public int mSubtype;

    /*! 设备扩展类型，用来描述设备具体子类型 */
    public int mExttype;

    /*! 设备多模扩展类型, 主要用于插座型设备细分具体子类型，比如是否双USB、是否夜灯等，对于其它非插座设备暂时无意义 */
    public int mExtratype;

    public int mIsLnkg;

    /*! 设备授权状态，通过 isAuthorized()和isAuthFailed()来判断 */
    public byte mAuthState;

    // endregion


    public static ClibDevDigest makeDigest(int subtype, int exttype, int extratype) {
        // mAuthState stays 0 here, so the new digest reports isAuthorized() as true.
        ClibDevDigest digest = new ClibDevDigest();
        digest.mSubtype = subtype;
        digest.mExttype = exttype;
        digest.mExtratype = extratype;
        return digest;
    }


    // region get/set接口

    public int getHandle() {
        return mHandle;
    }

    public long getSn() {
        return mSn;
    }

    public int getSubtype() {
        return mSubtype;
    }

    public int getExttype() {
        return mExttype;
    }

    public int getExtratype() {
        return mExtratype;
    }

    public boolean isAuthorized() {
        // Only the value 0 counts as authorized and only 1 counts as failed. Any other byte makes
        // both methods return false.
        return mAuthState == AUTH_STATE_NONE;
    }

    public boolean isAuthFailed() {
        return mAuthState == AUTH_STATE_FAIL;
    }


    // endregion

    // region 公共方法

    /**
     * 判断类型是否未初始化（类型值为 0 或 255）
     */
    public boolean isTypeUninitlized() {
        // Either level being 0 or 255 is enough. Subtype 3 with exttype 255 reports true, while
        // subtype 3 with exttype 7 reports false.
        return (mSubtype == 0 || mSubtype == 255) ||
                (mExttype == 0 || mExttype == 255);
    }

    @Override
    public ClibDevDigest clone() throws CloneNotSupportedException {
        return (ClibDevDigest) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        return new String[]{
                "mHandle", "mSn", "mSubtype", "mExttype",
                "mExtratype", "mIsLnkg", "mAuthState"
        };
    }

    // endregion
}
