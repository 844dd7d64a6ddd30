/*
 * Groups lock slaves under one branch of the device list, supplying the group icon and a
 * description formatted from the recorded, online and total device counts.
 */
package com.galmevo.htllock.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;

public class HtlLockBranchSlave extends BranchDev<HtlLockSlave> {

	/**
	 * Returned by HtlLockSlave.branchId for bound locks only.
	 */
	public final static String sBranchId = "branch.HtlLockSlave";
	
	@Override
	public String getGroupDesc(Context context) {
		return ThemeManager.getString(R.string.bsvw_group_defence_desc,
				getRecordDevNum(), getOnlineDevNum(), mDevList.size());
	}
	
	@Override
	public int getIconRid() {
		return R.drawable.hlck_dev_icon_group;
	}
}
