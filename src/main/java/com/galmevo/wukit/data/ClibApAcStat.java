package com.galmevo.wukit.data;

/**
 * 功能         设备 AC 功能
 */

public class ClibApAcStat implements Cloneable{

    // region 常量

    // --- AC mode ---
    public static final byte MODE_AC_ROUTER     = 1; //以 AC 为路由模式
    /**
     * The AC and AP mode constants share the values 1 and 2, so a mode byte can only be read once
     * you know which field it came from.
     */
    public static final byte MODE_AC_BYPASS     = 2; //以 AC 为旁路模式

    // --- AP mode ---
    public static final byte MODE_AP_ROUTER     = 1; //以 AP 为路由模式
    public static final byte MODE_AP_TRANSPARENT= 2; //以 AP 为透传模式

    // endregion


    // region 变量

    // --- repeat ---
    public boolean mSupportRepeat; // 是否支持设备重复中继模式
    public boolean mRepeatOnoff;   // 设备重复中继开关，on 表示打开，off 表示关闭

    // --- ac mode ---
    public boolean mSupportAcMode; // 是否支持 AC 模式配置
    /**
     * Holds a MODE_AC_* value. setAcMode stores any byte without checking it.
     */
    public byte mAcMode;           // AC 模式，路由模式或者旁路模式

    // --- ap mode ---
    public boolean mSupportApMode; // 是否支持 AP 模式配置
    /**
     * Holds a MODE_AP_* value. setApMode stores any byte without checking it.
     */
    public byte mApMode;           // AP 模式，路由 AP 或者透传 AP

    // --- ap ctrl by ac ---
    public boolean mSupportApCtrlByAc; // 路由 AP 是否支持通过路由配置透传
    public boolean mApCtrlByAc;        // 透传 AP 是否配置成由路由控制

    // endregion


    // region get/set接口
    public boolean isSupportRepeat() {
        return mSupportRepeat;
    }

    public boolean isRepeatOnoff() {
        return mRepeatOnoff;
    }

    public boolean isSupportAcMode() {
        return mSupportAcMode;
    }

    public byte getAcMode() {
        return mAcMode;
    }

    public boolean isSupportApMode() {
        return mSupportApMode;
    }

    public byte getApMode() {
        return mApMode;
    }

    public boolean isSupportApCtrlByAc() {
        return mSupportApCtrlByAc;
    }

    public boolean isApCtrlByAc() {
        return mApCtrlByAc;
    }

    public void setSupportRepeat(boolean supportRepeat) {
        mSupportRepeat = supportRepeat;
    }

    public void setRepeatOnoff(boolean repeatOnoff) {
        mRepeatOnoff = repeatOnoff;
    }

    public void setSupportAcMode(boolean supportAcMode) {
        mSupportAcMode = supportAcMode;
    }

    public void setAcMode(byte acMode) {
        mAcMode = acMode;
    }

    public void setSupportApMode(boolean supportApMode) {
        mSupportApMode = supportApMode;
    }

    public void setApMode(byte apMode) {
        mApMode = apMode;
    }

    public void setSupportApCtrlByAc(boolean supportApCtrlByAc) {
        mSupportApCtrlByAc = supportApCtrlByAc;
    }

    public void setApCtrlByAc(boolean apCtrlByAc) {
        mApCtrlByAc = apCtrlByAc;
    }

    // endregion


    // region 公共方法

    @Override
    public ClibApAcStat clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the shallow copy from super.clone() shares no state with
        // the original.
        return (ClibApAcStat) super.clone();
    }

    /**
     * 获取成员变量顺序, 用于数据复制时必须保证各成员变量在内存中的顺序一致
     */
    public static String[] memberSequence() {
        // Follows declaration order. Each call returns a new array.
        return new String[]{
                "mSupportRepeat","mRepeatOnoff","mSupportAcMode","mAcMode",
                "mSupportApMode", "mApMode", "mSupportApCtrlByAc", "mApCtrlByAc"
        };
    }

    // endregion

}
