/*
 * Holds one dictionary entry as raw key and value bytes, read back as strings that fall back to an
 * empty string for null.
 */
package com.galmevo.community.data;

/**
 * 小区数据字典,键值对结构
 */
public class ClibCmntyDictItem implements Cloneable {
    // key
    public byte[] mKey;
    // value
    public byte[] mValue;

    public static String[] memberSequence() {
        return new String[] {
                "mKey",
                "mValue",
        };
    }

    @Override
    public ClibCmntyDictItem clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares the same key and value byte arrays.
        return (ClibCmntyDictItem) super.clone();
    }

    public String getKey() {
        // Decodes with the platform default charset.
        return null == mKey ? "" : new String(mKey);
    }

    public String getValue() {
        return null == mValue ? "" : new String(mValue);
    }

    public boolean isDataValid() {
        return null != mKey && null != mValue;
    }
}
