/*
 * Adapts the HtcHp device to WuDev with static codes and resources, navigation to
 * HtcHpControlActivity, and on/off control. State is read from the HtcHp object returned by
 * getSubDevInfo or held in com_udp_info.device_info. Each write builds a new HtchpUserConfig from
 * the current u_config, changes only onoff and sends it through CLib.ClTbCtrlStat, where 0 means
 * success. While online, the list description shows the mode text and the display temperature with
 * its unit. Valid sub-device info here also requires the device to be online and logged in.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HtcHp;
import com.ixnezo.clib.HtchpUserConfig;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.htchp.HtcHpControlActivity;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
@Deprecated
public class HtchpDev extends WuDev {

	public HtchpDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public HtchpDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}
	
	@Override
	public int getDevAttribute() {
		return  1;
	}
	@Override
	public int getAppliType() {
		return  0;
	}
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_HTC;
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.warterpump_icon;
	}
	@Override
	public int getDevIconNewRid() {
		return 0;
	}
	@Override
	public int getDevBigIconNewRid() {
		return 0;
	}
	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_htc_hp;
	}
	@Override
	public boolean isSupportGroup() {
		return false;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_htc_hp;
	}

	@Override
	public int getGroupIconRid() {
		return 0;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_htc_hp;
	}

	@Override
	public int getLnkgType() {
		return 0;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		// 0: on, 1: off, 2: no power state
		if(info.com_udp_info.device_info instanceof HtcHp) {
			// info and com_udp_info must be non-null, and for an HtcHp so must u_config, since
			// none of them is checked. A null device_info fails instanceof and yields 2.
			return ((HtcHp) info.com_udp_info.device_info).u_config.onoff ? 0 : 1;
		}else {
			return 2;
		}
		
	}
	
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}

	@Override
	public void gotoControlPage(BaseActivity ac, Bundle b) {
		Intent it = new Intent();
		it.putExtras(b);
		it.setClass(ac, HtcHpControlActivity.class);
    	ac.startActivity(it);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity ac, DevInfo info, Bundle b) {
		return false;
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity ac, Bundle b) {
		Intent intent = new Intent();
		intent.putExtras(b);
		intent.setClass(ac, EplugModInfoActivity.class);
		ac.startActivity(intent);
	}
	@Override
	public int getScanDevDescRid() {
		return R.string.scan_water_pump;
	}

	@Override
	public boolean isDevOpen(DevInfo info) {
		boolean ret = false;
		HtcHp hp;
		// An offline device reads as closed whatever its last known state.
		if(info == null || (!info.isDevOnline()))
		    return ret;
		Object obj =getSubDevInfo(info);
		if(obj == null)
			return ret;
		
		if(obj instanceof HtcHp)
		{
			hp = (HtcHp) obj;
			// A missing u_config also reads as closed rather than throwing.
			if(hp.u_config != null) {
				ret = hp.u_config.onoff;
			}
		}
		return ret;
	}
	
	@Override
	public boolean setDevOpen(DevInfo info, boolean open) {
		
		boolean ret = false;
		HtcHp dooya;
		HtchpUserConfig cfg;
		if(info == null || (!info.isDevOnline()))
		    return ret;
		Object obj =getSubDevInfo(info);
		if(obj == null)
			return ret;
		
		if(obj instanceof HtcHp)
		{
			dooya = (HtcHp) obj;
			// Only onoff is changed on the new config; every other field is sent as built from the
			// current u_config. The result is true only when ClTbCtrlStat returns 0.
			cfg = new HtchpUserConfig(dooya.u_config);
			cfg.onoff = open;
			ret = (CLib.ClTbCtrlStat(info.handle, cfg) == 0);
		}
		return ret;
	}

	@Override
	public boolean setPower(DevInfo info, boolean open) {
		
		boolean ret=false;
		HtcHp hp;
		
		// Same write as setDevOpen, but with no online check and no null checks, so info and
		// com_udp_info must be non-null.
		if (info.com_udp_info.device_info instanceof HtcHp) {
			hp = (HtcHp) info.com_udp_info.device_info;
			HtchpUserConfig cfg = new HtchpUserConfig(hp.u_config);
			cfg.onoff = open;
		    ret = (CLib.ClTbCtrlStat(info.handle, cfg) == 0);
		}
		return ret;
	}
	

	@Override
	public int getDevDescColor(Context ctx, DevInfo info) {
		return ctx.getResources().getColor(getDevCommStatusColor(info));
	}
	@Override
	public String getDevDescText(Context ctx, DevInfo info) {
		String ret = null;
		// The cast assumes getSubDevInfo yields an HtcHp or null; info must be non-null because
		// is_online is read right after.
		HtcHp hp = (HtcHp) getSubDevInfo(info);
		if(!info.is_online || hp == null)
			return super.getDevDescText(ctx, info);
		
		// Builds the mode text, two spaces, the display temperature and the unit. For example,
		// mode "M" with temperature "25" and unit "C" gives "M  25C".
		ret = hp.getModeDesc()+"  ";
		ret += MyUtils.getDisplayTemp(ctx, hp.u_config.temp)+MyUtils.getTempUintString(ctx);
		return ret;
	}
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo info)
	{
		SpannableStringBuilder ret = super.getDevDescTextAndColor(ctx, info);
		StringBuffer bufferString=null;
		int len;
		if(ret == null)
		{
			bufferString = new StringBuffer();
			bufferString.append(getDevDescText(ctx, info));
			len = bufferString.length();
			
			ret = new SpannableStringBuilder(bufferString);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(getDevDescColor(ctx, info));  
	        ret.setSpan(redSpan, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ret;
	}
	
	@Override
	public boolean checkData(DevInfo info)
	{
		// True exactly when getSubDevInfo returns a non-null object, whatever its type.
		if(getSubDevInfo(info) == null)
			return false;
		else
		    return true;
	}
	
	@Override
	public boolean isSubDevInfoValid(DevInfo data) 
	{
		boolean ret = false;
		if (data == null)
			return ret;
		// Stricter than EPlugQLDev: an offline or logged-out device never counts as having valid
		// sub-device info, even when device_info is present.
		if ((!data.is_online) || (!data.is_login)) 
			return ret;
		if (data.com_udp_info != null && data.com_udp_info.device_info != null )
			ret = true;
		return ret;
	}
	
}
