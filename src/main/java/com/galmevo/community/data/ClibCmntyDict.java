/*
 * Wraps the array of key-value dictionary items for one community, with its field name list.
 */
package com.galmevo.community.data;

/**
 * 小区字典信息结构
 */
public class ClibCmntyDict {
    public ClibCmntyDictItem[] mDictItems;

    public static String[] memberSequence() {
        return new String[] {
                "mDictItems",
        };
    }
}
