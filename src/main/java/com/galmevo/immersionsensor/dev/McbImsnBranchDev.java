/*
 * Groups immersion sensor slaves under the id "branch.imsn", supplying the group icon and a
 * description built from device counts.
 */
package com.galmevo.immersionsensor.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.immersionsensor.R;

public class McbImsnBranchDev extends BranchDev<McbImsnSlave> {

	public static final String sBranchId = "branch.imsn";	

	@Override
	public int getIconRid() {
		return R.drawable.imsn_group_ic;
	}

	@Override
	public String getGroupDesc(Context context) {
        // The format arguments are, in order, the recorded count, the online count and the
        // mDevList size as the total.
        return ThemeManager.getString(R.string.bsvw_group_defence_desc, getRecordDevNum(), getOnlineDevNum(), mDevList.size());
    }

}
