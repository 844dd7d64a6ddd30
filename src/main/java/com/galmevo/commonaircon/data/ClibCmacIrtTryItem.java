package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmacIrtTryItem
 * @ brief 摇号指令项，一个尝试项中测试某个按键 \n
 *         对应公共数据类 #ClibThacIrtTryItem
 * @{ */
public class ClibCmacIrtTryItem implements Cloneable {
    /** 红外id */
    public int mIrId;
    /** 指向下一个摇号id */
    public byte mNextMatchId;

    //@cond
    @Override
    public ClibCmacIrtTryItem clone() throws CloneNotSupportedException {
        ClibCmacIrtTryItem cloned = (ClibCmacIrtTryItem)super.clone();
        // Both fields are primitives, so the shallow copy from super.clone() is already a full
        // copy.
        return cloned;
    }
    //@endcond

    /** 红外id */
    public int getIrId() {
        return this.mIrId;
    }

    /** 指向下一个摇号id */
    public byte getNextMatchId() {
        // Same byte type as mMatchId in a match item, which it refers to.
        return this.mNextMatchId;
    }

    //@cond
    public static String[] memberSequence() {
        return new String[] {"mIrId", "mNextMatchId",};
    }
    //@endcond
}
/**@}*/
