package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmacIrtBrands
 * @ brief 通用遥控器支持的品牌数据类。
 *         \n  对应公共数据类 #ClibThacIrtBrands
 * @{ */
public class ClibCmacIrtBrands implements Cloneable {
    /** 品牌名字 */
    public String[] mBrands;

    //@cond
    @Override
    public ClibCmacIrtBrands clone() throws CloneNotSupportedException {
        ClibCmacIrtBrands cloned = (ClibCmacIrtBrands)super.clone();
        // Shallow copy: the clone shares the same mBrands array, so changing an element in one
        // shows in the other.
        return cloned;
    }
    //@endcond

    /** 返回品牌名字 */
    public String[] getBrands() {
        // Returns the stored array, not a copy.
        return this.mBrands;
    }

    //@cond
    public static String[] memberSequence() {
        return new String[] {"mBrands",};
    }
    //@endcond
}
/**@}*/
