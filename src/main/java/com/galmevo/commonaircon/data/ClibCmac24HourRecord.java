/*
 * Holds one 24-hour history record as a raw byte buffer plus a validity flag. Its clone
 * deep-copies the buffer, and hasValidData checks that the flag and the buffer agree before the
 * data is used.
 */
package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmac24HourRecord
 * @brief 24小时温度湿度数据记录。每十分钟记录一条，再加上数据头尾的标志位，一共记录145个点
 * \n  对应公共数据类 #ClibThac24HourRecord
 * @{ */
public class ClibCmac24HourRecord implements Cloneable {
    public byte[]	mData;
    public boolean	mIsValid;
    
    //@cond
    @Override
    public ClibCmac24HourRecord clone() throws CloneNotSupportedException {
        ClibCmac24HourRecord cloned = (ClibCmac24HourRecord) super.clone();
        // Copies the byte array so the clone and the original never share a buffer; a null buffer
        // stays null.
        cloned.mData = null != this.mData ? this.mData.clone() : null;
        return cloned;
    }
    //@endcond

    /** 当前数据备份,每十分钟一个点 */
    public byte[] getData() {
        return mData;
    }

    /** 判断数据是否包含有效的数据 */
    public boolean hasValidData() {
    	if( this.mIsValid && null != this.mData && this.mData.length > 0 ) {
    		return true;
    	}
    	return false;
    }

    /** 数据是否有效 */
    public boolean isValid() {
        return mIsValid;
    }

    //@cond
    public static String[] memberSequence() {
        return new String[] {"mIsValid", "mData",};
    }
    //@endcond
}
/**@}*/
