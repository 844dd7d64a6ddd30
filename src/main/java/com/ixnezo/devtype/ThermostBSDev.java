/*
 * Variant of ThermostDev that keeps its parent's thermostat status and description logic. It swaps
 * in its own list icon, group title, scan description and blue category color. It reports no
 * set-power support, and both navigation entries show a not-supported toast through the
 * application context instead of opening a page.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartconfig.ui.SmartConfigActivity;

import java.util.ArrayList;

public class ThermostBSDev extends ThermostDev {
	public ThermostBSDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}
	public ThermostBSDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.img_list_kochem_therm_web;
	}

	@Override
	public int getGroupTitleRid(){
		return R.string.slave_gwcd_thermost_web;
	}
	@Override
	public int getCategoryColor(Context ctx){
		return ctx.getResources().getColor(R.color.thermost_web_blue);
	}
	
	@Override
	public boolean isSupportSetPower(){
		return false;
	}
	
	@Override
	public int getScanDevDescRid() {
		return R.string.slave_gwcd_thermost_web;
	}

	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle b) {
		AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(
				R.string.common_not_support_dev_type));
	}
	@Override
	public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle b) {
		AlertToast.showAlert(CLibApplication.getAppContext(), CLibApplication.getAppContext().getString(
				R.string.common_not_support_dev_type));
		// Also closes SmartConfigActivity, so the configuration flow ends after the toast.
		ActivityManagement.getInstance().finishActivity(SmartConfigActivity.class);
	}
	
}
