/*
 * Treats the light devices of one branch as a group. gotoControlPage collects the handle of each
 * YsLightDev in the group and passes them to a multi-device control helper, which builds its data
 * and then opens the page. The description reports the online count against the total, and the
 * swipe actions offer open and close.
 */
package com.galmevo.yslt.dev;

import android.content.Context;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.yslt.R;
import com.galmevo.yslt.helper.YsLightMultCtrlHelper;

import java.util.ArrayList;

public class YsBranchDev extends BranchDev<YsLightDev> {
    /**
     * Holds the same string as YsLightDev.BRANCH_YS_LIGHT_ID, the value light devices return from
     * branchId.
     */
    public static final String sBranchId = "branch.ys.light";

    @Override
    public boolean gotoControlPage(BaseFragment baseFragment, boolean onlyLogic) {
        // With no fragment, no page is opened, yet true is still returned.
        if (baseFragment == null) {
            return true;
        }
        ArrayList<Integer> handleList = new ArrayList<>();
        for (Object dev : getDevList()) {
            // Entries that are not YsLightDev are skipped, so a group with none gives the helper
            // an empty handle array.
            if (dev instanceof YsLightDev) {
                handleList.add(((BaseDev) dev).getHandle());
            }
        }

        YsLightMultCtrlHelper ctrlHelper = new YsLightMultCtrlHelper(SysUtils.Arrays.toIntArray(handleList));
        ctrlHelper.createData();
        return ctrlHelper.gotoControlPage(baseFragment);
    }

    @Override
    public String getGroupDesc(Context context) {
        // The online count and the list size fill the two format arguments in that order, for
        // example 2 and 5.
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }

    @Override
    public int getIconRid() {
        return R.drawable.cmlt_tab_picture;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        EnhBitSet swipeAction = new EnhBitSet();
        swipeAction.set(EnhBitSet.ACTION_OPEN);
        swipeAction.set(EnhBitSet.ACTION_CLOSE);
        return swipeAction;
    }
}
