/*
 * Describes one named extension key: its id, whether a name has been set, and the name itself,
 * plus limits for the key count and the name length.
 */
package com.galmevo.commonaircon.data;

/**
 * @ingroup ClibCmac
 * @defgroup ClibCmacIrKeyi
 * @ brief 通用遥控器支持的扩展键名称数据类。一个通用遥控器支持300个扩展按键，<br />
 *        每个扩展按键都可以设置一个不超过31个英文字符的名称 \n
 *        对应公共数据类 #ClibThacIrKey
 * @{ */
public class ClibCmacIrKey implements Cloneable {

    /** 一个通用遥控器支持300个扩展按键 */
    public final static int MAX_IRT_KEY_NUM = 300;
    /** 每个扩展按键名称不超过31个英文字符 */
    public final static int MAX_IRT_KEY_NAME_LEN = 31;

    /** 扩展键在按键列表的id */
    public short mId;
    /** 是否设置了键名 */
    public boolean mValid;
    /** 该扩展键的名称，不超过31个英文字符 */
    public String mKeyName;

    //@cond
    @Override
    public ClibCmacIrKey clone() throws CloneNotSupportedException {
        ClibCmacIrKey cloned = (ClibCmacIrKey)super.clone();
        // A shallow copy is enough here, because mId and mValid are primitives and the String in
        // mKeyName is immutable, so both copies can share it.
        return cloned;
    }
    //@endcond

    public short getId() {
        return this.mId;
    }
    /** 扩展键在按键列表的id */
    public void setId(short id) {
        this.mId = id;
    }

    /** 是否设置了键名 */
    public boolean isValid() {
        return this.mValid;
    }
    public void setValid(boolean valid) {
        this.mValid = valid;
    }

    public String getKeyName() {
        return this.mKeyName;
    }
    public void setKeyName(String keyName) {
        // The name is stored as given, since this class checks no length limit, and mValid is not
        // changed by this setter.
        this.mKeyName = keyName;
    }

    //@cond
    public static String[] memberSequence() {
        return new String[] {"mId", "mValid", "mKeyName",};
    }
    //@endcond
}
/**@}*/
