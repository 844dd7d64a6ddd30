/*
 * Supplies the member count at which a branch merges into one entry.
 */
package com.galmevo.base.api;

public interface BranchStrategy {

    /**
     * 合并显示所需的最少设备数量，不足则平铺显示
     */
    public int threashold();
}
