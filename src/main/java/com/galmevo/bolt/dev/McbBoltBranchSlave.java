/*
 * Groups several lock slaves so they can be locked or unlocked together; a group command succeeds
 * if any one slave accepts it. Depending on the change flag, it opens either the base control page
 * or a branch page with the lock control fragment.
 */
package com.galmevo.bolt.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.bolt.R;
import com.galmevo.bolt.ui.McbBoltControlFragment;

/**
 * 门锁组合从设备，用于包裹多个门锁从设备<br>
 * 门锁分组只支持开关锁功能
 */
public class McbBoltBranchSlave extends BranchDev<McbBoltSlave> implements IMcbBoltCtrl {
    public static final String sBranchId = "branch.McbBoltSlave";

    /**
     * 门锁功能控制<br>
     * @param open   true为开，false为关
     * @return 返回设置结果
     */
    @Override
    public int ctrlLock(boolean open) {
        // Every slave receives the command, even after one succeeds; results -1, 0, -5 give 0, and
        // an empty group gives -1.
        int rs = -1;
        for (McbBoltSlave slave : mDevList) {
            int slaveRs = slave.ctrlLock(open);
            if (slaveRs == 0) {
                rs = 0;
            }
        }
        return rs;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bolt_dev_icon_group;
    }

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean change) {
        if (change) {
            return super.gotoControlPage(fragment, true);
        } else {
            return showBranchPage(fragment, McbBoltControlFragment.class);
        }
    }
}
