/*
 * Branch entry that gathers unbound Macbee slave devices under the fixed id
 * branch.MacbeeUnbindSlave. It shows a device-tab icon in the offline colour, and its description
 * is the current device count.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 未绑定分类设备
 */

public class McbUnboundBranchDev extends BranchDev<MacbeeSlave> {
    @Override
    public String branchId() {
        return "branch.MacbeeUnbindSlave";
    }

    @Override
    public int getIconRid() {
        return R.drawable.bsvw_comm_tab_device;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public int getIconColorRid() {
        return R.color.comm_offline_color;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // The unbound-group format string is filled with getDevSize; for example, a branch holding
        // 3 slaves shows the string with 3 in its placeholder.
        String str = SysUtils.Text.format(ThemeManager.getString(R.string.mbgw_group_unbound), getDevSize());
        return new SpannableStringBuilder(str);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // An empty bit set, so this branch offers no swipe actions.
        return new EnhBitSet();
    }

    @Override
    public int getNameRid() {
        return R.string.bsvw_comm_unbind;
    }
}
