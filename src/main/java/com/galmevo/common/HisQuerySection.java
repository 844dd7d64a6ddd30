/*
 * A plain holder whose two public fields are set and read directly, with no check on their order.
 */
package com.galmevo.common;

/**
 * 历史记录查询的一段索引区间，包含起止索引
 */
public class HisQuerySection {
    public int startIndex;
    public int endIndex;
}
