package com.galmevo.comm.light.data.element;

import android.graphics.Color;

/**
 * 彩色灯珠数据
 *
 */
public class LightRgb implements Cloneable {
    public int mR;
    public int mG;
    public int mB;
    // 亮度值
    public byte mLightValue;

    /**
     * 获取灯亮度值
     * @return 返回灯亮度，空值为0.
     */
    public byte getLightValue() {
        return mLightValue;
    }
    
    /**
     * 获取彩色灯珠的rgb颜色值<br>
     * 颜色综合表：红(255,0,0)	绿(0,255,0)	蓝(0,0,255)<br>
     * 白（255,255,255） 紫色(255,0,255)	黄（255,255,0）	浅蓝（0,255,255）	灰（128，128，128）<br>
     * 标准红（224,24,24） 浅黄(244,238,38)普黄(255,242,0)
     * 
     * @return ARGB格式rgb颜色值
     */
    public int getRgb() {
        // Alpha is fixed at 255, so the result is always opaque; standard red (224,24,24) gives
        // 0xFFE01818.
        return Color.argb(255//b1,一般都是255，不考虑透明度处理
            , mR            //b2
            , mG            //b3
            , mB            //b4
            );
    }
    
    /**
     * 设置彩色灯珠的rgb颜色值<br>
     * 颜色综合表：红(255,0,0)	绿(0,255,0)	蓝(0,0,255)<br>
     * 白（255,255,255） 紫色(255,0,255)	黄（255,255,0）	浅蓝（0,255,255）	灰（128，128，128）<br>
     * 标准红（224,24,24） 浅黄(244,238,38)普黄(255,242,0)
     * @param colorValue 32位颜色值
     */
    public void setRgb(int colorValue) {
        // The alpha byte of colorValue is dropped; each channel keeps only its 8 bits, range
        // 0-255.
        mR = Color.red(colorValue);
        mG = Color.green(colorValue);
        mB = Color.blue(colorValue);
    }
    
    /**
     * 设置灯亮度
     * @param mLightValue 灯亮度
     */
    public void setLightValue(byte mLightValue) {
        this.mLightValue = mLightValue;
    }
    
    /**
     * 重置灯亮度值
     * <p>
     *     因只在开关灯状态才更新亮度值，有可能造成开灯亮度为0的情况。
     *     在开灯状态无法设置亮度为0（触控条件为大于0）。所以此方法根据
     *     条件重置亮度值。
     * </p>
     */
    public void resetLightValue() {
        // Only zero is replaced; any nonzero value stays as it is, e.g. 0 becomes 100, 55 stays
        // 55.
        mLightValue = mLightValue == 0 ? 100 : mLightValue;
    }
    
    public LightRgb() {
    }
    
    /**
     * Order follows the fields: red, green, blue, then brightness. A new array is built on every
     * call.
     */
    public static String[] memberSequence(){
        return new String[]{
                "mR",
                "mG",
                "mB",
                "mLightValue"
        };
    }

    @Override
    public LightRgb clone() throws CloneNotSupportedException {
        return (LightRgb)super.clone();
    }

    @Override
    public String toString() {
        // Because alpha is always 255, the hex text starts with "ff".
        return "rbg=" + Integer.toHexString(getRgb()) + ",rgbLight=" + getLightValue();
    }
}
