/*
 * Holds a smart temperature control strategy: whether the device supports it, whether its data is
 * complete, the days it applies to, a cooling or heating threshold mode with a Celsius maximum and
 * minimum, a start and end hour, and an on or off switch. In mWeek, 0x41 sets bit0 and bit6, which
 * means Sunday and Saturday. All fields are primitives, so a plain field copy clones it fully.
 * Every field has a getter and a setter except mIsDataValid, which has only a getter.
 */
package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmacSCT
 * \brief 智能温控策略称
 * \n  对应公共数据类 #ClibThacSCT
 * @{ */
public class ClibCmacSCT implements Cloneable {
    /** 制冷阈值模式 */
    public final static byte MODE_TEMP_COOL = 0;
    /** 制热阈值模式 */
    public final static byte MODE_TEMP_HEAT = 1;

    /**	是否支持智能温控策略 */
    public boolean		mIsSupport;
    /**	智能温控策略数据是否不缺页 */
    public boolean		mIsDataValid;
    /** 天数bit0～6依次表示周日~周六 */
    public byte		mWeek;
    /**	制冷或制热阈值模式{@linkplain ClibCmacSCT#MODE_TEMP_COOL}*/
    public byte		mMode;
    /**	阈值最大值：摄氏度 */
    public byte		mMax;
    /**	阈值最小值：摄氏度 */
    public byte		mMin;
    /** 智能温控策略开始时间的小时 */
    public byte		mBeginHour;
    /** 智能温控策略结束时间的小时 */
    public byte		mEndHour;
    /** true表示开启智能温控策略 */
    public boolean		mEnable;

    //@cond
    @Override
    public ClibCmacSCT clone() throws CloneNotSupportedException {
        ClibCmacSCT cloned = (ClibCmacSCT)super.clone();
        // There are no nested objects or arrays here, so the result of super.clone shares nothing
        // with the original.
        return cloned;
    }
    //@endcond

    /**	是否支持智能温控策略 */
    public boolean isSupport() { return this.mIsSupport; }
    /**	是否支持智能温控策略 */
    public void setSupport(boolean support) { this.mIsSupport = support; }
    /**	智能温控策略数据是否有效 */
    public boolean isDataValid() { return this.mIsDataValid; }
    /** 天数bit0~6依次表示周日~周六 */
    public byte getWeek() { return this.mWeek; }
    /** 天数bit0~6依次表示周日~周六 */
    public void setWeek(byte week) { this.mWeek = week; }
    /**	制冷或制热阈值模式 {@linkplain ClibCmacSCT#MODE_TEMP_COOL} */
    public byte getMode() { return this.mMode; }
    /**	制冷或制热阈值模式 {@linkplain ClibCmacSCT#MODE_TEMP_COOL} */
    public void setMode(byte mode) { this.mMode = mode; }
    /**	阈值最大值：摄氏度 */
    public byte getMax() { return this.mMax; }
    /**	阈值最大值：摄氏度 */
    public void setMax(byte max) { this.mMax = max; }
    /**	阈值最小值：摄氏度 */
    public byte getMin() { return this.mMin; }
    /**	阈值最小值：摄氏度 */
    public void setMin(byte min) { this.mMin = min; }
    /** 智能温控策略开始时间的小时 */
    public byte getBeginHour() { return this.mBeginHour; }
    /** 智能温控策略开始时间的小时 */
    public void setBeginHour(byte beginHour) { this.mBeginHour = beginHour; }
    /** 智能温控策略结束时间的小时 */
    public byte getEndHour() { return this.mEndHour; }
    /** 智能温控策略结束时间的小时 */
    public void setEndHour(byte endHour) { this.mEndHour = endHour; }
    /** true表示开启智能温控策略 */
    public boolean isEnable() { return this.mEnable; }
    /** true表示开启智能温控策略 */
    public void setEnable(boolean enable) { this.mEnable = enable; }

    //@cond
    public static String[] memberSequence() {
        // This order differs from the declaration order: mEnable comes third, then the two hours,
        // then week, mode and the two thresholds.
        return new String[] {"mIsSupport", "mIsDataValid", "mEnable",
                "mBeginHour", "mEndHour", "mWeek", "mMode", "mMax", "mMin",};
    }
    //@endcond
}
/**@}*/
