/*
 * Describes the TMCYilinDev device type, which is marked deprecated, to the device list. It
 * supplies fixed icon, group and category resources, and builds status and control on the
 * TmcYLInfo record held in dev.com_udp_info.device_info. The power state, the description text and
 * the description color all read that record's onoff flag, and work_mode, temp and cur_scene add
 * detail to the text. getDevDescTextAndColor joins the text and color into one span when the
 * superclass gives none. Power changes go through CLib.ClCtrlTmcYLOnoff, where a return of 0 means
 * success. Navigation opens TmcYLControl, or EplugModInfoActivity after smart configuration.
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
import com.ixnezo.clib.TmcYLInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.tmc.yilin.TmcYLControl;

import java.util.ArrayList;

@Deprecated
public class TMCYilinDev extends WuDev {
	public TMCYilinDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.dev_tmc_yl;
	}
	@Override
	public int getDevIconNewRid(){
		return R.drawable.dev_icon_thermost;
	}
	
	@Override
	public int getDevBigIconNewRid(){
		return R.drawable.dev_icon_thermost1;
	}
	
	@Override
	public int getLnkgType() {
		return 0;
	}
	@Override
	public int getAppliType() {
		return 2;
	}

	@Override
	public int getDevAttribute() {
		return 1;
	}
	
	@Override
	public int getCategory() {
		return 1;
	}
	
	@Override
	public int getGroupNameRid(){
		return R.string.slave_gwcd_thermost;
	}	

	@Override
	public int getGroupTitleRid(){
		return R.string.slave_tmc_yl;
	}
	
	@Override
	public int getGroupIconRid(){
		return R.drawable.group_icon_thermost;
	}
	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_tmc_yl;
	}
	@Override
	public int getCategoryColor(Context ctx){
		return ctx.getResources().getColor(R.color.dev_category_wukong);
	}
	@Override
	public boolean isSupportGroup(){
		return false;
	}
	
	@Override
	public WuGroup getDevGroup(){
		return WuGroup.GROUP_THERMOST;
	}
	
	@Override
	public boolean checkData(DevInfo dev) {
		if (getSubDevInfo(dev) == null)
			return false;
		return true;
	}
	
	/**
	 * Returns 0 when the TmcYLInfo record reports on and 1 when it reports off. Returns 2 when the
	 * record is missing or of another type; the instanceof check keeps a device_info of another
	 * type from being cast.
	 */
	@Override
	public int getPowerStat(DevInfo dev) {
		TmcYLInfo info =null;
		if (dev.com_udp_info != null && dev.com_udp_info.device_info instanceof TmcYLInfo)
			info = (TmcYLInfo) dev.com_udp_info.device_info;
		if (info != null) {
			if (info.onoff) {
				return 0;
			} else {
				return 1;
			}
		}
		return 2;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean op) {
		// Null or offline devices are refused before any command is sent. The result is true only
		// when the library call returns 0.
		if (null == dev ||!dev.isDevOnline())
			return false;
		int ret = CLib.ClCtrlTmcYLOnoff(dev.handle, op);
		return (ret == 0);
	}

	@Override
	public boolean isDevOpen(DevInfo dev) {
		if (null == dev)
			return false;
		if(!dev.isDevOnline())
			return false;
		// Reports the stored onoff flag only for an online device whose sub-device info is a
		// TmcYLInfo; every other case counts as closed.
		Object sub_inf = getSubDevInfo(dev);
		if(sub_inf instanceof TmcYLInfo)
			return ((TmcYLInfo) sub_inf).onoff;
		return false;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		int res_id = 0;
		// Green or gray is chosen only for a logged-in, online device. Otherwise res_id stays 0,
		// which selects the shared communication-status color below.
		if (dev.is_login && dev.is_online) {
			TmcYLInfo tmc_yl_inf =(TmcYLInfo) getSubDevInfo(dev);
			if (tmc_yl_inf != null && tmc_yl_inf.onoff) {
				res_id = R.color.green;
			} else {
				res_id = R.color.read_gray;
			}
		}
		if (0 == res_id)
			res_id = getDevCommStatusColor(dev);
		return ctx.getResources().getColor(res_id);
	}

	@Override
	public String getDevDescText(Context ctx, DevInfo dev) {
		String res = null;
		TmcYLInfo tmc_yl_inf = null;
		if (dev != null && dev.com_udp_info != null)
			tmc_yl_inf = (TmcYLInfo) dev.com_udp_info.device_info;
		// Offline devices and devices without UDP info fall through to the superclass text. For a
		// device that is on, mode 1 gives the cooling label, the display temperature with its
		// unit, then the scene description. Mode 0 shows only the fan label, and any other mode
		// yields the literal Error.
		if (dev != null && dev.is_online && tmc_yl_inf != null) {
			if (tmc_yl_inf.onoff) {
				// work mode: 0 fan, 1 cooling, 2 heating
				switch (tmc_yl_inf.work_mode) {
				case 1: {
					StringBuffer strBuffer = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_cold));
					strBuffer.append(" ").append(MyUtils.getDisplayTemp(ctx, tmc_yl_inf.temp)).append(MyUtils.getTempUintString(ctx));
					strBuffer.append(" ").append(TmcYLInfo.setSceneDesp(ctx, tmc_yl_inf.cur_scene));
					res = strBuffer.toString();
					break;
				}
				case 2: {
					StringBuffer strBuffer = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_hot));
					strBuffer.append(" ").append(MyUtils.getDisplayTemp(ctx, tmc_yl_inf.temp)).append(MyUtils.getTempUintString(ctx));
					strBuffer.append(" ").append(TmcYLInfo.setSceneDesp(ctx, tmc_yl_inf.cur_scene));
					res = strBuffer.toString();
					break;
				}
				case 0: {
					StringBuffer strBuffer = new StringBuffer(ctx.getResources().getString(R.string.eq_air_btn_wind));
					res = strBuffer.toString();
					break;
				}
				default:
					res = "Error";
					break;
				}
			} else {
				res = ctx.getString(R.string.v3_board_power_down);
			}
		} else {
			res = super.getDevDescText(ctx, dev);
		}
		return res;
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev) {
		// A non-null superclass result is returned unchanged. Otherwise the whole description text
		// gets one foreground span in the color getDevDescColor picks, so the text and its color
		// come from the same device state.
		SpannableStringBuilder res=super.getDevDescTextAndColor(ctx, dev);
		if(res==null){
			StringBuffer sb=new StringBuffer();
			sb.append(getDevDescText(ctx, dev));
			int start=0;
			int end=sb.length();
			res=new SpannableStringBuilder(sb);
			ForegroundColorSpan blueSpan =new ForegroundColorSpan(getDevDescColor(ctx, dev));
			res.setSpan(blueSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
		}
		return res;
	}
	
	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle b) {
		Intent newdevIntent = new Intent();
        newdevIntent.putExtras(b);
        newdevIntent.setClass(ctx, TmcYLControl.class);        		
        ctx.startActivity(newdevIntent);		
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo dev, Bundle b) {
		// Opens the same TmcYLControl screen as the single-device page and always reports the
		// request as handled.
		gotoSpecificPage(ctx, b, TmcYLControl.class);
		return true;
	}
	
	@Override
	public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle b) {
		// Writes the target control class and the display name into the caller's bundle, so
		// EplugModInfoActivity receives them as extras.
		b.putString("class_name", TmcYLControl.class.getName());
		b.putString("slave_dev_name", ctx.getString(R.string.slave_tmc_yl));
		Intent intent = new Intent(ctx,EplugModInfoActivity.class);
		intent.putExtras(b);
		ctx.startActivity(intent);
	}
	
	@Override
	public boolean setPower(DevInfo dev, boolean op){
		// Sends the same command as setDevOpen but without its null and online checks, so dev must
		// be non-null here.
		int ret = CLib.ClCtrlTmcYLOnoff(dev.handle, op);
		return (ret == 0);
	}
	
	@Override
	public void setPowerEffect(SoundUtls sound, boolean onoff){
		// Through the CommSoundHelper singleton, plays shared sound 3 when switching on and sound
		// 2 when switching off.
		if(onoff){
			CommSoundHelper.getInstance().playSound(3);
		}else{
			CommSoundHelper.getInstance().playSound(2);
		}
	}
	
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
}
