/*
 * Group entry for multi-function sensor slaves; its only own behavior is supplying the group icon.
 */
package com.galmevo.mul4.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mul4.R;

/**
 * 宏博多功能传感器分组
 *
 */
public class McbMul4Branch extends BranchDev<McbMul4Slave> {
    @Override
    public int getIconRid() {
        return R.drawable.mul4_ic_group;
    }
}
