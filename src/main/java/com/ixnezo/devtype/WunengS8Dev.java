/*
 * Describes the S8 model of the WunengDev plug, with its own icons, group, group strings and
 * device type 6. Status text reads the load from com_udp_info rather than eplug.elec_info. The
 * control page is the same tab activity, opened with an added is_s8 extra. JSON, power control,
 * colours and the other behaviour come from WunengDev.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EplugBindEqipmentHelper;
import com.galmevo.eplug.WunengTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class WunengS8Dev extends WunengDev {

	public WunengS8Dev(int[] types, int[][] extTypes,
                       ArrayList<String> headers) {
		super(types, extTypes, headers);
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.dev_icon_s8_wuneng;
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_s8_wuneng1;
	}

	/**
	 * Same bound-appliance check as the parent, but the fallback is the S8 large icon.
	 */
	@Override
	public int getDevBigIconNewRid(DevInfo dev) {
		// Prefer the image of the appliance bound to this plug, if any
		String eqipName = EplugBindEqipmentHelper.getEqipNamebyHandle(dev.handle);
		if(!TextUtils.isEmpty(eqipName) && !CLibApplication.getAppContext().getString(R.string.slave_101).equals(eqipName)){
			int drawId = EplugBindEqipmentHelper.getEqipImgIdbySn(dev.sn);
			if(drawId != 0){
				return drawId;
			}
		}
		return R.drawable.dev_icon_s8_wuneng1;
	}
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_s8_wuneng;
	}
	
	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_WUNENG_S8;
	}
	@Override
	public int getGroupNameRid() {
		return R.string.group_wuneng_s8;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_s8_wuneng;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.wuneng_s8_wifi;
	}
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	
	@Override
	public int getRealDeviceType() {
		return 6;
	}
	/**
	 * Follows the same on/off/valid branches as the parent. The load shown is
	 * com_udp_info.getCurPower formatted by getCurPowerFormat, and it appears only when
	 * com_udp_info is present. Any case other than online with eplug goes to the WuDev text, not
	 * to WunengDev's.
	 */
	@Override
	public String getDevDescText(Context context, DevInfo dev)
	{
		String text;
		
		if(dev.is_online && dev.eplug != null)
		{
			if(dev.eplug.on_off_valid)
			{
				if(dev.eplug.on_off)
				{
					text = context.getString(R.string.eplug_power_on);
					if(dev.com_udp_info != null){
						text += " | "+context.getString(R.string.wuneng_load) + MyUtils.getCurPowerFormat(context,dev.com_udp_info.getCurPower());
					}
				}
				else
					text = context.getString(R.string.eplug_power_off);
			}
			else
				text = context.getString(R.string.sys_dev_state_online);
		}
		else
		{
			text = super.getDevDescText(context, dev);
		}
		return text;
	}
	/**
	 * Matches the parent's launch but adds is_s8 true to the extras, so the shared tab page
	 * receives which variant opened it.
	 */
	@Override
	public void gotoControlPage(BaseActivity context,Bundle bundle)
	{
		UserAnalysisAgent.Dev.wuneng(context);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.putExtra("is_s8", true);
		intent.setClass(context, WunengTabActivity.class);
		context.startActivity(intent);
	}
	/**
	 * Energy data still comes from eplug.elec_info, while the status text reads load from
	 * com_udp_info.
	 */
	@Override
	public ElecApi getElecApi(DevInfo dev)
	{
		if(dev.eplug != null && dev.eplug.elec_info != null && dev.eplug.elec_info.is_support_elec_info)
			return dev.eplug.elec_info;
		
		return null;
	}
	@Override
	public void setPowerEffect(SoundUtls mSoundUtls, boolean isOpen) {
		CommSoundHelper.getInstance().playSound(7);
	}

}
