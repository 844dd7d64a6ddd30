package com.galmevo.common.recycler.impl;

/**
 * 设置 Item 占有的 span 大小
 *
 */

public interface IItemSpanSize {
    /**
     * Returns how many spans the item at the given position occupies.
     */
    int getItemSpanSize(int position);
}
