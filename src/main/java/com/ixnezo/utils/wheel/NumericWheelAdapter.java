/*
 * Supplies every integer from minValue to maxValue inclusive as wheel items, optionally formatted
 * with a format string.
 */
package com.ixnezo.utils.wheel;

/**
 * 连续整数的滚轮数据, 可指定格式(如"%02d")。
 */
public class NumericWheelAdapter implements WheelAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public String getItem(int index) {
        // Index 0 maps to minValue; indexes outside the range give null.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            return format != null ? String.format(format, value) : Integer.toString(value);
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // Inclusive count, e.g. 0 to 59 gives 60; max below min gives zero or less, so getItem
        // always returns null.
        return maxValue - minValue + 1;
    }

    @Override
    public int getMaximumLength() {
        // Larger magnitude's digits plus one for a minus sign; a format may widen it, e.g. "%02d"
        // on 5 gives 2.
        int max = Math.max(Math.abs(maxValue), Math.abs(minValue));
        int len = Integer.toString(max).length();
        if (minValue < 0) {
            len++;
        }
        return format != null ? Math.max(len, String.format(format, max).length()) : len;
    }

    @Override
    public int getType() {
        return 0;
    }
}
