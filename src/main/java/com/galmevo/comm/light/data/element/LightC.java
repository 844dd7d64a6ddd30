/*
 * Holds a white bead's brightness as one public byte, with plain accessors and a reset that lifts
 * a zero brightness. It also gives a list naming its single field and a shallow clone.
 */
package com.galmevo.comm.light.data.element;

/**
 * 白色灯珠数据
 *
 */
public class LightC implements Cloneable {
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
        // Only zero is replaced: 0 becomes 100, while a value such as 35 stays 35.
        mLightValue = mLightValue == 0 ? 100 : mLightValue;
    }

    public static String[] memberSequence(){
        return new String[]{
                "mLightValue"
        };
    }

    @Override
    public LightC clone() throws CloneNotSupportedException {
        // super.clone copies the primitive byte, so later changes to the copy do not affect the
        // original.
        return (LightC)super.clone();
    }

    @Override
    public String toString() {
        return "mLightValue=" + getLightValue();
    }

}
