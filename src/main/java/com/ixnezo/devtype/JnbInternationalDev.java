/*
 * Describes an international Wuneng variant: constant type, icons and launcher drawable, the eplug
 * as sub-device info, and electricity data gated on support. Its control page logs an analytics
 * event, then opens WunengTabActivity with the caller's bundle. Its large icon follows the same
 * bound-equipment lookup as the drip type.
 */
package com.ixnezo.devtype;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugBindEqipmentHelper;
import com.galmevo.eplug.WunengTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class JnbInternationalDev extends WunengDev {

	public JnbInternationalDev(int[] types,int[][] extTypes,
			ArrayList<String> headers) {
		super(types, extTypes, headers);
	}
	
	@Override
	public int getRealDeviceType()
	{
		return 6;
	}
	
	@Override
	public int getDevIconNewRid() {

		return R.drawable.dev_icon_wuneng;
	}
	
	
	
	@Override
	public Object getSubDevInfo(DevInfo cldev) {
		return  cldev.eplug;
	}
	
	@Override
	public int getDevIconRid() {
		
		return R.drawable.jnb_international_list_icon;
	}
	
	
	@Override
	public ElecApi getElecApi(DevInfo cldev) {
		// Each link of eplug, elec_info and its support flag is checked, so any missing piece
		// yields null.
		if(cldev.eplug != null && cldev.eplug.elec_info != null && cldev.eplug.elec_info.is_support_elec_info) {
			return cldev.eplug.elec_info;
		}
		return null;
	}
	
	@Override
	public boolean isSupportGroup()
	{
		return true;
	}

	
	@Override
	public int getLauncherDrawableRes(int position)
	{
		
		return R.drawable.ic_launcher_jienengbao_drawable;
	}
	
	@Override
	public void gotoControlPage(BaseActivity curActivity, Bundle bundle)
	{
		// The usage event is recorded before navigating; all bundle extras pass through unchanged.
		UserAnalysisAgent.Dev.wuneng(curActivity);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(curActivity, WunengTabActivity.class);
		curActivity.startActivity(intent);	
		
	}


	@Override
	public int getDevBigIconNewRid(DevInfo cldev) {
		int rid = 0;
		String name = EplugBindEqipmentHelper.getEqipNamebyHandle(cldev.handle);
		// Falls back to the generic icon when the handle has no name, keeps the default slave_101
		// name, or the serial maps to image id 0.
		if(!(TextUtils.isEmpty(name))&&!(CLibApplication.getAppContext().getString(R.string.slave_101).equals(name))){
			int iconid = EplugBindEqipmentHelper.getEqipImgIdbySn(cldev.sn);
			if(iconid != 0){
				return iconid;
			}
		}
		rid = R.drawable.dev_icon_wunen_jnb1;
		return rid;
	}
}
