/*
 * Holds one bath heater's status as public fields: switch flags for light, fan, two heaters, gas,
 * smart wait and auto bath, plus set temperature, room temperature and mode. BathHeaterSlave reads
 * these flags to build its status line and to resend the other heater's current state, and writes
 * mTemp back after a temperature command succeeds. The ACT_BTHH_* codes are the command bytes that
 * BathHeaterSlave passes to the native control call.
 */
package com.galmevo.mcbbathheater.data;

/**
 * 智能浴霸状态类
 *
 */
public class ClibBathHeaterStat implements Cloneable {
    public boolean mLight;          // 照明灯
    public boolean mWind;           // 风扇
    public boolean mHeat1;          // 加热1
    public boolean mHeat2;          // 加热2
    /**
     * Also shown in the status line when set.
     */
    public boolean mGasEnable;      // 燃气
    public boolean mSmartWait;      // 智能等候
    public boolean mAutoBath;       // 自动沐浴
    /**
     * Speech control keeps new values between TEMP_MIN and TEMP_MAX, 25 to 35.
     */
    public byte mTemp;              // 浴霸温度
    public boolean mSupportRoomTemp;// 支持房间温度
    public byte mRoomTemp;          // 房间温度
    /**
     * A zero mode makes speech control skip the auto bath command.
     */
    public byte mMode;              // 模式

    public static final int VALUE_OFF = 0;          // 灯光关闭、功能关闭
    public static final int VALUE_ON = 1;           // 灯光打开、功能打开
    /**
     * Command codes sent as cmd to BathHeaterSlave.ctrlSampleSlave; each is paired with 0 or 1
     * except HEAT, whose value carries heater 1 in bit 0 and heater 2 in bit 1, and TEMP, whose
     * value is the temperature.
     */
    public static final byte ACT_BTHH_LIGHT = 0;
    public static final byte ACT_BTHH_WIND = 1;
    public static final byte ACT_BTHH_HEAT = 2;
    public static final byte ACT_BTHH_GAS = 3;
    public static final byte ACT_BTHH_SMART_WAIT = 4;
    public static final byte ACT_BTHH_BATH_AUTO = 5;
    public static final byte ACT_BTHH_TEMP = 6;

    public static final int TEMP_MIN = 25;
    public static final int TEMP_MAX = 35;

    /**
     * Lists the field names, with mMode first rather than in declaration order; each string must
     * match a field name exactly, so renaming a field means updating its entry here.
     */
    public static String[] memberSequence() {
        String[] members = new String[] {
                "mMode",
                "mLight",
                "mWind",
                "mHeat1",
                "mHeat2",
                "mGasEnable",
                "mSmartWait",
                "mAutoBath",
                "mTemp",
                "mSupportRoomTemp",
                "mRoomTemp",
        };
        return members;
    }

    /**
     * A shallow copy is enough because every field is a primitive, so the clone shares no state
     * with the original.
     */
    @Override
    protected ClibBathHeaterStat clone() throws CloneNotSupportedException {
        return (ClibBathHeaterStat) super.clone();
    }

    public byte getMode() {
        return mMode;
    }


    public byte getRoomTemp() {
        return mRoomTemp;
    }



    public byte getTemp() {
        return mTemp;
    }



    public boolean isAutoBath() {
        return mAutoBath;
    }



    public boolean isGasEnable() {
        return mGasEnable;
    }



    public boolean isHeat1() {
        return mHeat1;
    }



    public boolean isHeat2() {
        return mHeat2;
    }



    public boolean isLight() {
        return mLight;
    }



    public boolean isSmartWait() {
        return mSmartWait;
    }



    public boolean isSupportRoomTemp() {
        return mSupportRoomTemp;
    }



    public boolean isWind() {
        return mWind;
    }



    public void setAutoBath(boolean autoBath) {
        this.mAutoBath = autoBath;
    }



    public void setGasEnable(boolean gasEnable) {
        this.mGasEnable = gasEnable;
    }



    public void setHeat1(boolean heat1) {
        this.mHeat1 = heat1;
    }



    public void setHeat2(boolean heat2) {
        this.mHeat2 = heat2;
    }



    public void setLight(boolean light) {
        this.mLight = light;
    }



    public void setSmartWait(boolean smartWait) {
        this.mSmartWait = smartWait;
    }



    public void setTemp(byte temp) {
        this.mTemp = temp;
    }



    public void setWind(boolean wind) {
        this.mWind = wind;
    }
}
