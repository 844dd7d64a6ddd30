/*
 * Holds one smart temperature curve: support and completeness flags, a curve id, an on or off
 * switch, the days and the start and end hours it covers, a sampling count, and the array of
 * points. Each point gives a mode, temperature, wind and wind direction. The ACT constants use 1
 * to 3 for the single actions and 0x10 for turning control off. Its clone copies the point array
 * and each point, and hasSTCPoint reports data only when the completeness flag is set and points
 * exist.
 */
package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmacSTC
 * \brief 智能温控曲线
 * \n  对应公共数据类 #ClibThacSTC
 * @{ */
public class ClibCmacSTC implements Cloneable {
    /** 智能温控动作：关闭空调 */
    public final static byte ACT_AC_OFF = 1;
    /** 智能温控动作：制冷一次 */
    public final static byte ACT_TC_COLD = 2;
    /** 智能温控动作：制热一次 */
    public final static byte ACT_TC_HOT = 3;
    /** 智能温控动作：关闭温控并设为关机状态 */
    public final static byte ACT_TC_OFF = 0x10;

    /**	是否支持智能温控曲线 */
    public boolean         mIsSupport;
    /**	智能温控曲线数据是否不缺页 */
    public boolean         mIsDataValid;
    /**	曲线ID */
    public byte            mId;
    /**	开关：true为开启，false为关闭 */
    public boolean         mEnable;
    /**	天数bit0~6依次表示周日~周六 */
    public byte            mWeek;
    /** 智能温控策略开始时间的小时 */
    public byte            mBeginHour;
    /** 智能温控策略结束时间的小时 */
    public byte            mEndHour;
    /**	点结构采样数目 */
    public byte            mInterval;
    /**	温控曲线的数据点 */
    public ClibCmacSTCPoint[]  mPoints;

    //@cond
    @Override
    public ClibCmacSTC clone() throws CloneNotSupportedException {
        ClibCmacSTC cloned = (ClibCmacSTC)super.clone();
        // Both the array and every point are copied, so edits to a cloned curve's points never
        // reach the original; a null array stays null.
        if( null != this.mPoints ) {
            cloned.mPoints = this.mPoints.clone();
            for( int i=0; i<this.mPoints.length; ++i ) {
                cloned.mPoints[i] = this.mPoints[i].clone();
            }
        }
        return cloned;
    }
    //@endcond

    /**	是否支持智能温控曲线 */
    public boolean isSupport() { return this.mIsSupport; }
    /**	是否支持智能温控曲线 */
    public void setSupport(boolean support) { this.mIsSupport = support; }
    /**	智能温控曲线数据是否有效 */
    public void setDataValid(boolean dataValid) { this.mIsDataValid = dataValid; }

    /**
     * The id and enable accessors read and write the fields directly, with no range checks.
     */
    public byte getId() { return mId; }
    public void setId(byte id) { this.mId = id; }

    public boolean isEnable() { return mEnable; }
    public void setEnable(boolean enable) { this.mEnable = enable; }

    /** 天数bit0~6依次表示周日~周六 */
    public byte getWeek() { return this.mWeek; }
    /** 天数bit0~6依次表示周日~周六 */
    public void setWeek(byte week) { this.mWeek = week; }

    /** 智能温控策略开始时间的小时 */
    public byte getBeginHour() { return this.mBeginHour; }
    /** 智能温控策略开始时间的小时 */
    public void setBeginHour(byte beginHour) { this.mBeginHour = beginHour; }

    /** 智能温控策略结束时间的小时 */
    public byte getEndHour() { return this.mEndHour; }
    /** 智能温控策略结束时间的小时 */
    public void setEndHour(byte endHour) { this.mEndHour = endHour; }

    /** 点结构采样数目 */
    public byte getInterval() { return this.mInterval; }
    /** 点结构采样数目 */
    public void setInterval(byte interval) { this.mInterval = interval; }

    /** 温控曲线的数据点 */
    public ClibCmacSTCPoint[] getPoints() { return mPoints; }
    /** 温控曲线的数据点 */
    public void setPoints(ClibCmacSTCPoint[] points) { this.mPoints = points; }

    /** 该智能温控曲线是否包含有效的数据 */
    public boolean hasSTCPoint() {
        // All three conditions must hold. For example, mIsDataValid true with a zero-length
        // mPoints array gives false, and so does a full array while mIsDataValid is false.
        if( this.mIsDataValid && null != this.mPoints && this.mPoints.length > 0 ) {
            return true;
        }

        return false;
    }

    //@cond
    public static String[] memberSequence() {
        // Unlike the declaration order, mBeginHour and mEndHour are listed here before mWeek.
        return new String[] {"mIsSupport", "mIsDataValid", "mId",
                "mEnable", "mBeginHour", "mEndHour", "mWeek", "mInterval", "mPoints",};
    }
    //@endcond
}
/**@}*/
