/*
 * Groups MCB light slaves into one branch. Opening the branch collects each member light's handle
 * and passes the list to a branch control helper, which builds its data and then navigates. The
 * swipe menu offers only open and close, and swipe action 32 opens the group choose page instead
 * of the default handling.
 */
package com.galmevo.mcblight.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbgw.dev.MacbeeSlave;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.impl.helper.McbLightBranchCtrlHelper;
import com.galmevo.mcblight.ui.group.GroupCreateChooseFragment;

import java.util.ArrayList;
import java.util.List;

public class McbLightBranch extends BranchDev<McbLightSlave> {

    @Override
    public boolean gotoControlPage(BaseFragment fragment, boolean needNav) {
        // With no fragment, nothing opens, yet true is returned.
        if (fragment == null) {
            return true;
        }
        // 获取从设备全部句柄
        List<McbLightSlave> slaveList = getDevList();
        ArrayList<Integer> handles = new ArrayList<>();
        // The instanceof check skips entries that are not McbLightSlave, and handles keep the
        // order of getDevList.
        for (Object dev: slaveList) {
            if (dev instanceof McbLightSlave) {
                handles.add(((MacbeeSlave)dev).getHandle());
            }
        }

        McbLightBranchCtrlHelper helper = new McbLightBranchCtrlHelper(handles);
        // createData must run before gotoControlPage; the helper's result is returned as this
        // method's result.
        helper.createData();
        return helper.gotoControlPage(fragment);
    }

    @Override
    public int ctrlDevAttr(@NonNull BaseFragment fragment, int swipeAction, int param) {
        // Action 32 is handled here and returns 0 without calling the superclass; every other
        // action goes to the superclass.
        if (swipeAction == 32) {
            // 进入到修改收藏夹的界面
            GroupCreateChooseFragment.showThisPage(fragment);
            return 0;
        }
        return super.ctrlDevAttr(fragment, swipeAction, param);
    }

    @Override
    public int doSwipeAction(@NonNull BaseFragment fragment, int action) {
        // Passes straight through to the superclass.
        return super.doSwipeAction(fragment, action);
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet swipeActions = new EnhBitSet();
        swipeActions.set(EnhBitSet.ACTION_OPEN);
        swipeActions.set(EnhBitSet.ACTION_CLOSE);
        return swipeActions;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_group_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_light_name;
    }
}
