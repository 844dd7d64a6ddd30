/*
 * Holds a gradient bead's colour temperature and brightness as two public bytes, with plain
 * getters and setters. It adds a brightness reset, a list naming both fields in declaration order,
 * and a shallow clone. Setters store whatever byte they get, so the documented 0-100 ranges must
 * be kept by callers.
 */
package com.galmevo.comm.light.data.element;

/**
 * 渐变灯珠数据
 * 
 *
 */
public class LightWc implements Cloneable {
    //色温值
    public byte mCold;
    //亮度值
    public byte mColdLight;

    public LightWc() {
    }

    /**
     * 获取色温值<br>
     * 范围：0-100,0为最暖，100为最冷
     * 
     */
    public byte getCold() {
        return mCold;
    }
    
    /**
     * 获取冷光值<br>
     * 范围0-100
     */
    public byte getColdLight() {
        return mColdLight;
    }
    
    /**
     * 设置色温值<br>
     * 范围：0-100,0为最暖，100为最冷
     * 
     * @param cold
     */
    public void setCold(byte cold) {
        this.mCold = cold;
    }
    
    /**
     * 设置灯亮度
     * @param light 灯亮度值
     */
    public void setColdLight(byte light) {
        this.mColdLight = light;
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
        // Only brightness is reset: mColdLight 0 becomes 100, any other value such as 40 stays,
        // and mCold is never touched.
        mColdLight = mColdLight == 0 ? 100 : mColdLight;
    }

    public static String[] memberSequence(){
        return new String[]{
                "mCold",
                "mColdLight"
        };
    }

    @Override
    public LightWc clone() throws CloneNotSupportedException {
        // Both fields are primitives, so the copy made by super.clone shares no state with the
        // original.
        return (LightWc)super.clone();
    }

    @Override
    public String toString() {
        return "cold=" + getCold() + ",coldLight=" + getColdLight();
    }
}
