/*
 * Branch that groups devices found by a local-network probe. It is identified by sBranchId, which
 * DevApiFactory.getBranchDevs checks to fill this branch from probe results and which
 * ProbeDev.branchId returns.
 */
package com.galmevo.base.api;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.galmevo.base.R;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.tools.system.SysUtils;

public class ProbeBranchDev extends BranchDev<ProbeDev> {
    public static final String sBranchId = "branch.ProbeBranchDev";
    @Override
    public int getNameRid() {
        return R.string.bsvw_comm_lan_scan_dev;
    }

    @Override
    public int getIconRid() {
        return R.drawable.bsvw_probe_icon;
    }

    @Override
    public int getIconColorRid() {
        return R.color.comm_offline_color;
    }

    @Override
    public int getMajorColorRid() {
        return R.color.comm_main;
    }

    @Override
    public SpannableStringBuilder getMajorDesc(Context context) {
        // The count comes from getDevSize at call time, so the text matches the list as it is when
        // the method runs.
        return new SpannableStringBuilder(SysUtils.Text.format(ThemeManager.getString(R.string.bsvw_comm_lan_scan_group), getDevSize()));
    }

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    public EnhBitSet getSwipeActions() {
        // Returns an empty set, not null, so this branch offers no swipe actions.
        return new EnhBitSet();
    }

    /**
     * 去重设备,只删除重复的设备
     */
    void removeDuplicateDevs() {
        // Keeps the first device for each SN. For SNs [7,7,7], i=0 removes index 1; j then steps
        // back to 1, so the shifted 7 is checked and removed too, leaving [7].
        for(int i = 0; i < mDevList.size(); i ++) {
            for(int j = i + 1; j < mDevList.size(); j ++)
            {
                if(mDevList.get(j).getSn() == mDevList.get(i).getSn())
                {
                    mDevList.remove(j);
                    j --;
                }
            }
        }
    }

}
