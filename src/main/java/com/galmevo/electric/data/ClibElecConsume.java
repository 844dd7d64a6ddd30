/*
 * Holds one energy figure in mWh with its start time, filled from native code and readable raw or
 * divided down.
 */
package com.galmevo.electric.data;

import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 电能消耗信息
 * <p>
 */
public class ClibElecConsume implements Cloneable {

    /**
     * JNI 反射按此顺序填充字段
     */
    public static String[] memberSequence(){
        // Names must match the field names exactly and stay in the order native code fills them.
        return new String[] {"mBeginTime","mElec"};
    }


    /**
     * 统计的电能起始时间
     */
    public int mBeginTime;

    /**
     * 统计的电能量,单位:mWh
     */
    public int mElec;

    @Override
    public ClibElecConsume clone() throws CloneNotSupportedException {
        return (ClibElecConsume) super.clone();
    }

    /**
     * 获取电能量,单位:mWh
     *
     * @return 电能量
     */
    public int getElec() {
        return mElec;
    }

    /**
     * 获取电能量,单位:kwh
     *
     * @return 电能量
     */
    public float getKwhElec() {
        // Divides by 1000.0f, then passes the result to formatFloat with 1 digit: 12345 becomes
        // 12.345 before formatting.
        return SysUtils.Format.formatFloat(mElec / 1000.0f, 1);
    }

    /**
     * 获取电能统计的起始时间
     *
     * @return 起始时间
     */
    public int getBeginTime() {
        return mBeginTime;
    }
}
