/*
 * Holds the calibration and setting state of a mini wukong: temperature offset, LED mode, node
 * address, IR direction and start-code sync, vibration control and the one-by-one check state. Its
 * constants give the accepted LED modes, calibration modes, address and temperature ranges,
 * send-direction flags and check steps. Callers must keep values within these ranges, because the
 * setters store any value unchecked. All fields are public primitives, so the shallow clone is a
 * complete copy, and memberSequence lists the field names in declaration order.
 */
package com.galmevo.mnwk.data;

/**
 * 迷你悟空, 校准状态
 *
 */
public class ClibMcbWkAdjust implements Cloneable {
    //*****************************************************************************************************************/
    //                                             LED灯显示模式常量
    //*****************************************************************************************************************/
    /** 关闭 */
    public static final byte SF_RFWUKONG_LED_CLOSE = 0x2;
    /** 智能 */
    public static final byte SF_RFWUKONG_LED_SMART = 0x1;
    /** 常开 */
    public static final byte SF_RFWUKONG_LED_OPEN = 0x3;

    //*****************************************************************************************************************/
    //                                             校准模式常量
    //*****************************************************************************************************************/
    /** 仅校准无线空调 */
    public static final byte SF_ONLY_VIBERA_ADJUST = 0x1;
    /** 无线和有线都校准 */
    public static final byte SF_ALL_AUTO_ADJUST = 0x2;

    //*****************************************************************************************************************/
    //                                             校准状态查询
    //*****************************************************************************************************************/
    public static final int SF_ADJUSTING_QUERY = 0xFF;
    
    //*****************************************************************************************************************/
    //                                             地址范围常量
    //*****************************************************************************************************************/
    /** 最大地址 */
    public static final byte SF_ADDR_MAX = 16;
    /** 最小地址 */
    public static final byte SF_ADDR_MIN = 1;
    
    //*****************************************************************************************************************/
    //                                             温度调节范围
    //*****************************************************************************************************************/
    /** 最大 */
    public static final int SF_TEMP_ADJUST_MAX = 5;
    /** 最小 */
    public static final int SF_TMP_ADJUST_MIN = -5;

    //*****************************************************************************************************************/
    //                                             发送方向/内容
    //*****************************************************************************************************************/
    /** 发送间隔 */
    public static final byte SF_DIRECTION_SEND_SPACE = 0x2;
    /** 发送次数 */
    public static final byte SF_DIRECTION_SEND_NUM = 0x4;
    /** 超时 */
    public static final byte SF_DIRECTION_SEND_OUTTIME = 0x8;
    
    //*****************************************************************************************************************/
    //                                             逐个检测时使用
    //*****************************************************************************************************************/
    /** 第一次检测 */
    public static final int SF_CHECK_STEP_FIRST = 0;
    /** 下一次检测 */
    public static final int SF_CHECK_STEP_NEXT = 1;


    /**
     * Expected within SF_TMP_ADJUST_MIN to SF_TEMP_ADJUST_MAX, -5 to 5. setTempAdjust does not
     * clamp, so a value of 7 is stored as is.
     */
    public byte mTempAdjust;            // 温度调节值
    /**
     * Expected to be one of the SF_RFWUKONG_LED_ constants: 1 for smart, 2 for close, 3 for open.
     * setLedMode stores any byte.
     */
    public byte mLedMode;               // LED灯显示模式
    /**
     * Expected within SF_ADDR_MIN to SF_ADDR_MAX, 1 to 16, and not checked by setAddr.
     */
    public byte mAddr;                  // 当前节点地址
    public boolean mIrOneWay;           // 是否单向红外
    public boolean mIrSyncCtrl;         // 空调的起始码是否与网关模块的一致

    /**
     * The support flags mSupportShockCtrl and mIsSupportAutoCheck have getters but no setters, so
     * they change only through direct field writes. mSupportIrSyncCtrl has both a getter and a
     * setter.
     */
    public boolean mSupportIrSyncCtrl;  // 是否支持空调的起始码是否与网关模块一致
    public boolean mSupportShockCtrl;   // 是否支持震动功能
    public boolean mShockCtrl;          // 是否开启震动功能

    public boolean mIsSupportAutoCheck; // 是否支持逐个检测功能
    /**
     * A byte, while the SF_CHECK_STEP_ constants are ints. A comparison widens the byte, so 0 and
     * 1 match directly.
     */
    public byte mAutoCheckStatus;       // 当前逐个检测状态

    public byte getLedMode() {
        return mLedMode;
    }

    public void setLedMode(byte ledMode) {
        mLedMode = ledMode;
    }

    public byte getTempAdjust() {
        return mTempAdjust;
    }

    public void setTempAdjust(byte tempAdjust) {
        mTempAdjust = tempAdjust;
    }

    public byte getAddr() {
        return mAddr;
    }

    public void setAddr(byte addr) {
        mAddr = addr;
    }

    public byte getAutoCheckStatus() {
        return mAutoCheckStatus;
    }

    public void setAutoCheckStatus(byte autoCheckStatus) {
        mAutoCheckStatus = autoCheckStatus;
    }

    public boolean isIrOneWay() {
        return mIrOneWay;
    }

    public void setIrOneWay(boolean irOneWay) {
        mIrOneWay = irOneWay;
    }

    public boolean isSupportShockCtrl() {
        return mSupportShockCtrl;
    }

    public boolean isShockCtrl() {
        return mShockCtrl;
    }

    public void setShockCtrl(boolean shockCtrl) {
        mShockCtrl = shockCtrl;
    }

    public boolean isIrSyncCtrl() {
        return mIrSyncCtrl;
    }

    public void setIrSyncCtrl(boolean irSyncCtrl) {
        mIrSyncCtrl = irSyncCtrl;
    }

    public boolean isSupportIrSyncCtrl() {
        return mSupportIrSyncCtrl;
    }

    public void setSupportIrSyncCtrl(boolean supportIrSyncCtrl) {
        mSupportIrSyncCtrl = supportIrSyncCtrl;
    }

    public boolean isSupportAutoCheck() {
        return mIsSupportAutoCheck;
    }

    /**
     * Every field is primitive, so super.clone already yields an independent copy. The method is
     * protected, and McbWukongInfo can still call it because it is in the same package.
     */
    @Override
    protected ClibMcbWkAdjust clone() throws CloneNotSupportedException {
        return (ClibMcbWkAdjust) super.clone();
    }

    /**
     * The names are strings, so renaming a field requires updating this list. A new array is built
     * on each call.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mTempAdjust",
                "mLedMode",
                "mAddr",
                "mIrOneWay",
                "mIrSyncCtrl",
                "mSupportIrSyncCtrl",
                "mSupportShockCtrl",
                "mShockCtrl",
                "mIsSupportAutoCheck",
                "mAutoCheckStatus",
        };
    }
}
