/*
 * Groups gateway devices under one branch whose description shows the online count against the
 * size of mDevList. Its swipe menu offers actions 8 and 9. When either is chosen, it is renumbered
 * before the base branch handles it: 8 becomes 6 and 9 becomes 7.
 */
package com.galmevo.mcbgw.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.R;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;

public class McbGwBranchDev extends BranchDev<McbGwDev> {
    /**
     * This is the same id that McbGwDev.branchId returns, which is how a gateway names this branch
     * as its own.
     */
    public static final String sBranchId = "branch.McbGwDev";

    @Override
    public String getGroupDesc(Context context) {
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }

    @Override
    public EnhBitSet getSwipeActions() {
        //设置开关全部布撤防操作
        EnhBitSet enhBitSet = new EnhBitSet();
        enhBitSet.set(8);
        enhBitSet.set(9);
        return enhBitSet;
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment bf, int action) {
        // 将分组的布撤防操作映射为分组开关操作
        if(action == 8){
            action = 6;
        }else if(action == 9){
            action = 7;
        }
        return super.doSwipeAction(bf, action);
    }

    @Override
    public int getIconRid() {
        return com.galmevo.mcbgw.R.drawable.mbgw_dev_icon_group;
    }
}
