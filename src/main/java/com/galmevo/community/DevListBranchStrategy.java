/*
 * Returns the constant threshold 3 through the BranchStrategy contract; how the value is applied
 * is up to the caller.
 */
package com.galmevo.community;

import com.galmevo.base.api.BranchStrategy;

//-------------------------- 家庭设备列表显示策略 ----------------------------
public class DevListBranchStrategy implements BranchStrategy {
    // 设备列表分类的阈值
    private static final int DEV_LIST_BRANCH_THRESHOLD = 3;

    @Override
    public int threashold() {
        return DEV_LIST_BRANCH_THRESHOLD;
    }
}
