package com.ixnezo.utils.wheel;

/**
 * 滚轮的数据。
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);

    /** 最长一项的字符数, 用于计算滚轮宽度 */
    int getMaximumLength();

    /** 数据类型, 由使用者定义 */
    int getType();
}
