/*
 * Plain holder for one sensor reading: light level, light value and battery. `memberSequence`
 * lists the same three field names in declaration order, and `clone` is a shallow copy, which is a
 * full copy here because every field is primitive.
 */
package com.galmevo.luminsensor.data;

public class ClibLuminSensor implements Cloneable {
    /**
     * 光照等级
     */
    public byte mLightLevel;
    /**
     * 光照强度值
     */
    public short mLightValue;
    /**
     * 电池电量
     */
    public byte mBattery;

    public static String[] memberSequence() {
        return new String[]{
                "mLightLevel",
                "mLightValue",
                "mBattery",
        };
    }

    @Override
    protected ClibLuminSensor clone() throws CloneNotSupportedException {
        return (ClibLuminSensor) super.clone();
    }
}
