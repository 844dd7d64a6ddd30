/*
 * Holds one matching step: a match node id, the key to test, and the try items that follow from
 * it. Its clone copies the array and then each item, so the copy owns its own try items.
 */
package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmacIrtMatchItem
 * @ brief 通用遥控器摇号提示数据类。
 *         \n  对应公共数据类 #ClibThacIrtMatchItem
 * @{ */
public class ClibCmacIrtMatchItem implements Cloneable {
    /** 摇号id结点编号 */
    public byte mMatchId;
    /** 测试用按键id */
    public byte mKeyId;
    /** 尝试项数组 */
    public ClibCmacIrtTryItem[] mTryItems;

    //@cond
    @Override
    public ClibCmacIrtMatchItem clone() throws CloneNotSupportedException {
        ClibCmacIrtMatchItem cloned = (ClibCmacIrtMatchItem)super.clone();
        if( null != this.mTryItems ) {
            cloned.mTryItems = this.mTryItems.clone();
            // Cloning the array alone would still share the same item objects, so this loop puts a
            // copy in each slot. A null array is left null.
            for( int i=0; i<this.mTryItems.length; ++i ) {
                cloned.mTryItems[i] = this.mTryItems[i].clone();
            }
        }
        return cloned;
    }
    //@endcond

    /** 摇号id结点编号 */
    public byte getMatchId() {
        return this.mMatchId;
    }

    /** 测试用按键id */
    public byte getKeyId() {
        return this.mKeyId;
    }

    /** 尝试项数组 */
    public ClibCmacIrtTryItem[] getTryItems() {
        return this.mTryItems;
    }

    //@cond
    public static String[] memberSequence() {
        return new String[] {"mMatchId", "mKeyId", "mTryItems",};
    }
    //@endcond
}
/**@}*/
