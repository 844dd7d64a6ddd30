/*
 * Reuses the parent remote's behaviour for a scene-panel variant with its own group labels.
 * Extension type 117 and device type 58 are translated into each other, and other values go to the
 * parent. Its control page opens the shared tab activity without history, and group control is
 * declined.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.chengpu.ChengpuTab;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFJdRemoterDev extends RFCpRemoterDev {
	public RFJdRemoterDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public RFJdRemoterDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	/**
	 * Only 58 is translated here, to 117, and every other dt type goes to the parent mapping.
	 * exttype2DtType below does the reverse.
	 */
	@Override
	public int dttype2Exttype(int dttype) {
		if(dttype==58)
			return 117;
		return super.dttype2Exttype(dttype);
	}

	@Override
	public int exttype2DtType(int extType) {
		if(extType==117)
			return 58;
		return super.exttype2DtType(extType);
	}

	@Override
    public int getGroupNameRid() {
        return R.string.rf_smart_scene_panel;
    }
	@Override
	public int getGroupTitleRid() {
		return R.string.rf_smart_scene_panel;
	}

	/**
	 * Returns false without opening any page, so this type offers no group control page.
	 */
	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devinfo, Bundle extra) {
		return false;
	}

	/**
	 * Passes only the handle from extra, which must be non-null, with the history view turned off.
	 */
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle extra) {
		UserAnalysisAgent.Dev.mcbJdPannel(activity);
		Intent intent = new Intent(activity, ChengpuTab.class);
		intent.putExtra("isShowHistory", false);
		intent.putExtra("handle", extra.getInt("handle"));
		activity.startActivity(intent);
	}
}
