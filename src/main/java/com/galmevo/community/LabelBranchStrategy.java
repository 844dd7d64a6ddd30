/*
 * Returns the constant threshold 2 through the BranchStrategy contract; the caller decides how the
 * value is applied.
 */
package com.galmevo.community;

import com.galmevo.base.api.BranchStrategy;

//-------------------------- 设备列表头标签显示策略 ----------------------------
public class LabelBranchStrategy implements BranchStrategy {

    // 设备列表头标签分类的阈值
    private static final int LABEL_BRANCH_THREASHOLD = 2;

    @Override
    public int threashold() {
        return LABEL_BRANCH_THREASHOLD;
    }
}
