/*
 * Describes a gateway-attached remote in the remote group that has no power switch and whose state
 * is shown only as text. getDevDescText reports online when the device is logged in, online and at
 * obj_status 2, and connecting otherwise; itemClickAction shows that text as a tip.
 * getDevDescColor uses the same three conditions to choose green, but keeps the warning colour
 * while SystemInfo's netState is -1.
 */
package com.ixnezo.devtype;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class RFDWRmtUpgradeDev extends RFSlaveDev{
	public RFDWRmtUpgradeDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public RFDWRmtUpgradeDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.lede_rmt_ctrl_ic;
	}

	@Override
	public int getAppliType() {
		return 4;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_REMOTE;
	}

	@Override
	public int getPowerStat(DevInfo dev) {
		// 不支持总电源相关
		return 0;
	}

	/**
	 * Open simply mirrors being online.
	 */
	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (dev != null && dev.isDevOnline()){
			return true;
		}else{
			return false;
		}
	}


	@Override
	public boolean setPower(DevInfo dev,boolean on) {
		return false;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.rf_rmt_ctrl_upgrade_ic;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_remote1;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_remote;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}

	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle bundle) {
		return false;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.remote_control;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.remote_control;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_remote;
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String desc = null;
		if (dev.is_login && dev.is_online && dev.obj_status==2) {
			desc = ctx.getString(R.string.sys_dev_state_online);
		} else {
			desc = ctx.getString(R.string.sys_connecting);
		}
		return desc;
	}


	@Override
	public int getCategoryColor(Context ctx) {
		return ctx.getResources().getColor(R.color.main_blue);
	}

	/**
	 * Consumes every click by returning true after showing the status tip.
	 */
	@Override
	public boolean itemClickAction(Activity ctx, DevInfo dev) {
		MyUtils.showDevTips(ctx, getDevDescText(ctx, dev));
		return true;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		int color = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);

		if (SystemInfo.getInstance().netState == -1) {
			return color;
		}
		if (dev.is_login && dev.is_online && dev.obj_status==2) {
			color = ctx.getResources().getColor(R.color.green);
		}
		return color;
	}

	@Override
	public int getDevAttribute() {
		return 0;
	}

	/**
	 * Sends nothing to the device; it only reports true for an online device and false for a null
	 * or offline one.
	 */
	@Override
	public boolean setDevOpen(DevInfo dev, boolean is_on) {
		if (null == dev || !dev.isDevOnline()) {
			return false;
		}
		return true;
	}
}
