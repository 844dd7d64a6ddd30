/*
 * Groups the air conditioner's child-lock settings, its smart temperature curve and strategy, and
 * the temperature and humidity 24-hour records into one object. Its clone copies each nested
 * object through that object's own clone, so a cloned info shares none of them with the original.
 * A CloneNotSupportedException from any nested clone passes on to the caller.
 */
package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmacInfo
 * \brief 通用空调专属信息称
 * \n  对应公共数据类 #ClibThacInfo
 * @{ */
public class ClibCmacInfo implements Cloneable {
    /**	是否支持儿童锁 */
    public boolean				mSupportChildLock;
    /**	儿童锁模式 */
    public byte				mChildLockMode;
    /**	智能温控曲线 */
    public ClibCmacSTC			mSmartCurve;
    /**	智能温控策略 */
    public ClibCmacSCT 		mSmartTempCtrl;
    /**	24小时温度历史数据*/
    public ClibCmac24HourRecord	mTempRecord;
    /** 24小时湿度历史数据 */
    public ClibCmac24HourRecord mHumRecord;
    
    //@cond
    @Override
    public ClibCmacInfo clone() throws CloneNotSupportedException {
        ClibCmacInfo cloned = (ClibCmacInfo)super.clone();
        // Each nested member is cloned only when it is non-null, and a null member stays null in
        // the copy. The boolean and byte fields are already copied by super.clone.
        cloned.mSmartCurve = null != this.mSmartCurve ? this.mSmartCurve.clone() : null;
        cloned.mSmartTempCtrl = null != this.mSmartTempCtrl ? this.mSmartTempCtrl.clone() : null;
        cloned.mTempRecord = null != this.mTempRecord ? this.mTempRecord.clone() : null;
        cloned.mHumRecord = null != this.mHumRecord ? this.mHumRecord.clone() : null;
        return cloned;
    }
    //@endcond

    public boolean isSupportChildLock() {
        return mSupportChildLock;
    }
    public void setSupportChildLock(boolean supportChildLock) {
        mSupportChildLock = supportChildLock;
    }

    public byte getChildLockMode() {
        return mChildLockMode;
    }
    public void setChildLockMode(byte childLockMode) {
        mChildLockMode = childLockMode;
    }

    /** 智能温控曲线 */
    public ClibCmacSTC getSmartCurve() {
        return mSmartCurve;
    }

    /**	智能温控策略 */
    public ClibCmacSCT getSmartTempCtrl() {
        return mSmartTempCtrl;
    }

    public ClibCmac24HourRecord getTempRecord() {
        return mTempRecord;
    }
    public ClibCmac24HourRecord getHumRecord() {
        return mHumRecord;
    }

    //@cond
    public static String[] memberSequence() {
        // Names the fields in a fixed order, with the child-lock fields first and the two records
        // last.
        return new String[] {"mSupportChildLock", "mChildLockMode",
                "mSmartCurve", "mSmartTempCtrl", "mTempRecord", "mHumRecord",};
    }
    //@endcond
}
/**@}*/
