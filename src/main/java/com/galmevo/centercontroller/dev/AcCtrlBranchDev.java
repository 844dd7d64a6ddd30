/*
 * Branch node that groups controller devices under the fixed id branch.AcCtrlDev and draws them
 * with the group icon; McbAcCtrlSlave returns this id when it is bound.
 */
package com.galmevo.centercontroller.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.centercontroller.R;

public class AcCtrlBranchDev extends BranchDev<BaseDev>
{
	public static final String sBranchId = "branch.AcCtrlDev";

	@Override
	public String branchId()
	{
		return sBranchId;
	}

	@Override
	public int getIconRid()
	{
		return R.drawable.acctrl_ic_group;
	}
}
