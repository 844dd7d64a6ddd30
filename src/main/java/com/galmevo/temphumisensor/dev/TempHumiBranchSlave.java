/*
 * Defines the branch that groups temperature-humidity slaves: TempHumiSlave.branchId returns
 * sBranchId for bound devices, and the branch shows a group icon.
 */
package com.galmevo.temphumisensor.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.temphumisensor.R;

public class TempHumiBranchSlave extends BranchDev<TempHumiSlave> {
	public static final String sBranchId = "branch.TempHumiSlave";

	@Override
	public int getIconRid() {
		return R.drawable.tmhm_dev_icon_group;
	}
}
