/*
 * Groups McbCh2oSlave devices under one branch. It supplies the group icon and a description built
 * from the recorded, online and total device counts, and it refreshes formaldehyde readings on
 * every member at once.
 */
package com.galmevo.ch2o.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;

/**
 * @see McbCh2oSlave
 */
public class McbCh2oBranchDev extends BranchDev<McbCh2oSlave> implements
		McbCh2oMainPageInterface
{
	/**
	 * McbCh2oSlave.branchId returns this id for bound slaves, which places them in this group.
	 */
	public static final String sBranchId = "branch.mcbch2odev";

	@Override
	public int getIconRid() {
		return R.drawable.ch2o_group_icon;
	}

	@Override
	public String getGroupDesc(Context context) {
		// The format arguments go in order: recorded count, online count, then the size of the
		// whole list.
		return ThemeManager.getString(R.string.bsvw_group_defence_desc, // 翻译
				getRecordDevNum(), getOnlineDevNum(), // 在线数量
				mDevList.size());// 总数量
	}

	@Override
	public boolean refreshCh2o() {
		// An empty list starts the result as false, so the group refresh fails when there are no
		// devices.
		boolean ret = !this.mDevList.isEmpty();
		for (McbCh2oSlave slave : this.mDevList) {
			// The non-short-circuit &= still refreshes every slave after one fails, but any single
			// failure makes the result false.
			ret &= slave.refreshCh2o();
		}
		return ret;
	}
}
