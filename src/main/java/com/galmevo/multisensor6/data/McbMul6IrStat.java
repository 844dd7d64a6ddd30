/*
 * Value holder for the state of the infrared remote bound to the sensor: remote id, power, mode,
 * set temperature and wind. memberSequence names all five fields in declaration order, and clone's
 * field-by-field copy yields an independent object because every field is primitive.
 */
package com.galmevo.multisensor6.data;

/**
 * 空调状态信息
 *
 */
public class McbMul6IrStat implements Cloneable {

    public short mIrId;         // 绑定的红外遥控器 id
    public boolean mOnOff;      // 开关
    public byte mMode;          // 模式
    public byte mTemp;          // 设置的温度
    public byte mWind;          // 设置的风量

    public static String[] memberSequence() {
        return new String[] {
                "mIrId", "mOnOff", "mMode", "mTemp", "mWind"
        };
    }

    @Override
    protected McbMul6IrStat clone() throws CloneNotSupportedException {
        return (McbMul6IrStat) super.clone();
    }

    public short getIrId() {
        return mIrId;
    }

    public boolean isOnOff() {
        return mOnOff;
    }

    public byte getMode() {
        return mMode;
    }

    public byte getTemp() {
        return mTemp;
    }

    public byte getWind() {
        return mWind;
    }

}
