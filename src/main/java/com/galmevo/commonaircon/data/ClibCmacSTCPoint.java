package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmacSTCPoint
 * @brief 智能温控策略数据点数据类，记录智能温控策略每个数据点的模式，温度，风力，风向 \n  对应公共数据类 #ClibThacSTCPoint
 *        @{
 */
public class ClibCmacSTCPoint implements Cloneable {
    /** 模式 */
    public byte mMode;

    /** 参数模式->{@link CmacFinalParam#TEMP_DIGIT}：摄氏度 */
    public byte mTemp;

    /** 参数模式->{@link CmacFinalParam#WIND_AUTO..WIND_LOW} */
    public byte mWind;

    /** 参数模式下->{@link CmacFinalParam#WIND_DIR_AUTO..WIND_DIR_3} */
    public byte mWindDir;

    //@cond
    @Override
    public ClibCmacSTCPoint clone() throws CloneNotSupportedException {
        // All four fields are bytes, so the shallow copy from super.clone() is complete.
        ClibCmacSTCPoint cloned = (ClibCmacSTCPoint)super.clone();
        return cloned;
    }
    //@endcond

    /** 模式 */
    public byte getMode() {
        return this.mMode;
    }
    /** 模式 */
    public void setMode(byte mode) {
        // Every setter here stores any byte as given; none checks the value against the ranges in
        // CmacFinalParam.
        this.mMode = mode;
    }

    /** 参数模式->{@link CmacFinalParam#WIND_AUTO..WIND_LOW} */
    public byte getWind() {
        return this.mWind;
    }
    /** 参数模式->{@link CmacFinalParam#WIND_AUTO..WIND_LOW} */
    public void setWind(byte wind) {
        // WIND_AUTO..WIND_LOW covers 0 to 3.
        this.mWind = wind;
    }

    /** 参数模式->{@link CmacFinalParam#TEMP_DIGIT}摄氏度 */
    public byte getTemp() {
        return this.mTemp;
    }
    /** 参数模式->{@link CmacFinalParam#TEMP_DIGIT}摄氏度 */
    public void setTemp(byte temp) {
        this.mTemp = temp;
    }

    /**参数模式下->{@link CmacFinalParam#WIND_DIR_AUTO..WIND_DIR_3} */
    public byte getWindDir() {
        return this.mWindDir;
    }
    /**参数模式下->{@link CmacFinalParam#WIND_DIR_AUTO..WIND_DIR_3} */
    public void setWindDir(byte windDir) {
        // WIND_DIR_AUTO..WIND_DIR_3 covers 0 to 3.
        this.mWindDir = windDir;
    }

    //@cond
    public static String[] memberSequence() {
        // Lists the fields in declaration order.
        return new String[] { "mMode", "mTemp", "mWind", "mWindDir", };
    }
    //@endcond
}
/**
 *@}
 */
