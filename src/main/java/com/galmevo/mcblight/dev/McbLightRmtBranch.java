/*
 * Lists lamp remotes in one branch under a fixed name and icon. addDev hands a new remote to the
 * first existing entry whose mergeRmtDev accepts it, and appends it only when none does.
 */
package com.galmevo.mcblight.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcblight.R;

public class McbLightRmtBranch extends BranchDev<McbLightRmtDev> {

    @Override
    public String getNickName() {
        return ThemeManager.getString(R.string.mlgt_rmt_def_name);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_rmt_group_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_rmt_def_name;
    }

    @Override
    public void addDev(McbLightRmtDev addDev) {
        boolean merge = false;
        for (McbLightRmtDev dev : mDevList) {
            merge = dev.mergeRmtDev(addDev);
            if (merge) {
                break;
            }
        }
        if (!merge) {
            super.addDev(addDev);
        }
    }
}
