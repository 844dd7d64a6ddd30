/*
 * Holds one Wi-Fi access point configuration as public fields with plain getters and setters, plus
 * constants for channel mode, channel range and strength. clone returns a field-by-field copy.
 * memberSequence lists the field names in the fixed order a field copier must follow, and that
 * order is not the declaration order. The setters store whatever value they are given without
 * comparing it to these constants.
 */
package com.galmevo.wukit.data;

/**
 *    功能： AP 配置信息
 */
public class ClibApConfig implements Cloneable{

    // region 常量

    // --- channel mode ---
    public static final byte MODE_CHANNEL_AUTO      = 0;    //信道自动
    public static final byte MODE_CHANNEL_MANUAL    = 1;    //信道手动

    /**
     * Both bounds are inclusive: valid channels run from 1 through 13, the range also noted on
     * mChannel.
     */
    public static final int CHANNEL_MIN = 1;
    public static final int CHANNEL_MAX = 13;

    // --- strength ---
    public static final byte STRENGTH_ENV       = 1;    // 环境优先
    public static final byte STRENGTH_NORMAL    = 2;    // 相对均衡
    public static final byte STRENGTH_THROUGH   = 3;    // 穿透优先

    // endregion


    // region 变量

    /*! \brief 数据是否有效 */
    public boolean mDataValid;

    /*! \brief 无线Wi-Fi名称 */
    public String mSsid;

    /*! \brief 是否加密，(true=加密，false=不加密) */
    public boolean mIsEnc;

    /*! \brief 无线Wi-Fi密码 */
    public String mPwd;

    /*! \brief 信号强度(1=环境优先,2=相对均衡,3=穿透优先) */
    public byte mStrength;

    /*! \brief 信道模式 (0=自动，1=手动)*/
    public byte mChannelMode;

    /*! \brief 当前信道，1-13 */
    public byte mChannel;

    /*! \brief 是否启用Wi-Fi功能，true=启用，false=不启用 */
    public boolean enable;

    // endregion


    // region get/set接口

    public boolean isDataValid() {
        return mDataValid;
    }

    public void setDataValid(boolean dataValid) {
        mDataValid = dataValid;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public boolean isEnc() {
        return mIsEnc;
    }

    public void setIsEnc(boolean isEnc) {
        mIsEnc = isEnc;
    }

    public String getPwd() {
        return mPwd;
    }

    public void setPwd(String pwd) {
        mPwd = pwd;
    }

    public byte getStrength() {
        return mStrength;
    }

    public void setStrength(byte strength) {
        mStrength = strength;
    }

    public byte getChannelMode() {
        return mChannelMode;
    }

    public void setChannelMode(byte channelMode) {
        mChannelMode = channelMode;
    }

    public byte getChannel() {
        return mChannel;
    }

    public void setChannel(byte channel) {
        mChannel = channel;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    // endregion


    // region 公共方法

    @Override
    public ClibApConfig clone() throws CloneNotSupportedException {
        // Object.clone copies each field. The two String fields then share their instances, which
        // is harmless because Java strings are immutable.
        return (ClibApConfig) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // The copier follows this order, not the declaration order: mPwd comes before mIsEnc even
        // though mIsEnc is declared first. The entry "enable" must keep the field's unprefixed
        // spelling, so renaming that field means renaming this entry too.
        return new String[]{"mDataValid", "mSsid", "mPwd", "mStrength",
                "mIsEnc", "mChannelMode", "mChannel", "enable"};
    }

    // endregion

}
