/*
 * Reuses the parent device's behaviour, but marks RF-slave handles in the extras before opening
 * the tab or control activities and records its own analytics event. The flag is written into the
 * caller's Bundle, so the caller sees the change.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.eplug.EPlugCtrlNewActivity;
import com.galmevo.eplug.WunengTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFJdWunengDev extends RfWunengDev {
	public RFJdWunengDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public RFJdWunengDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	/**
	 * Sets rfSlave to true without checking the handle, writing it into the caller's bundle before
	 * copying it into the intent. extra must be non-null.
	 */
	@Override
	public void gotoControlPage(BaseActivity activity, Bundle extra) {
		UserAnalysisAgent.Dev.mcbJdWuneng(activity);
		Intent intent = new Intent();
		extra.putBoolean("rfSlave", true);
		intent.putExtras(extra);
		intent.setClass(activity, WunengTabActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo devinfo, Bundle extra) {
		// rfSlave is added only when the handle is a slave handle. A null extra skips this step
		// but is still passed on to gotoSpecificPage.
		if (extra != null) {
			if (MyUtils.isSlaveHandle(extra.getInt("handle"))) {
				extra.putBoolean("rfSlave", true);
			}
		}
		UserAnalysisAgent.Dev.mcbJdWuneng(activity);
		gotoSpecificPage(activity, extra, EPlugCtrlNewActivity.class);
		return true;
	}
}
