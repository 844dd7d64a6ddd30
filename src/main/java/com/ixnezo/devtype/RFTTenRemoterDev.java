/*
 * Describes the T10 scene panel remoter on top of RFJdRemoterDev by replacing its group, icons,
 * group title and pages. Type codes 75 and 154 map to each other, and other codes fall back to the
 * parent. Opening the device records an analytics event before PanelControlActivity starts.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.t10.PanelControlActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFTTenRemoterDev extends RFJdRemoterDev {

	public RFTTenRemoterDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public RFTTenRemoterDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_REMOTE_T10;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_t10_dw_remoter; 
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_t10_remoter;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_t10_remoter1;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_remote_t10;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.t10_smart_scene_panel;
	}

	@Override
	public int dttype2Exttype(int dttype) {
		int exttype = 0;
		// Data type 75 gives extended type 154, and exttype2DtType does the reverse.
		if (dttype == 75) {
			exttype = 154;
		} else {
			exttype = super.dttype2Exttype(dttype);
		}
		return exttype;
	}

	@Override
	public int exttype2DtType(int exttype) {
		int dtytype = 0;
		if (exttype == 154) {
			dtytype = 75;
		} else {
			dtytype = super.exttype2DtType(exttype);
		}
		return dtytype;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo info, Bundle bd) {
		// Returns false without opening any page.
		return false;
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bd) {
		UserAnalysisAgent.Dev.mcbT10Panel(activity);
		Intent control = new Intent(activity, PanelControlActivity.class);
		// Only the handle is copied into the intent. It reads as 0 if the bundle lacks it.
		control.putExtra("handle", bd.getInt("handle"));
		activity.startActivity(control);
	}


}
