/*
 * Describes a plug whose live state is held in DevInfo.eplug, and answers the app's questions
 * about it: icons, colours, group data, status text and how to reach its pages. Status text,
 * colour, power state and the open check all read the eplug on/off flag, its validity flag and,
 * for the text, the optional elec_info load. Power changes go to the native library through
 * CLib.ClEbCtrlWork. toJsonObject turns the current on/off state into a JSON snapshot.
 * buildDeviceData makes sure eplug is set, so the getters can read eplug after that call.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.AirPlugAlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevErrItem;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.EPlug;
import com.ixnezo.clib.EPlugHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.common.CommSoundHelper;
import com.galmevo.eplug.EPlugCtrlNewActivity;
import com.galmevo.eplug.EplugBindEqipmentHelper;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.eplug.WunengTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class WunengDev extends WuDev {

	public WunengDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
		
	}
	
	public WunengDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
		
	}
	
	@Override
	public int getDevIconRid() {
		return R.drawable.dev_eplug;
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_wuneng1;
	}

	/**
	 * A bound appliance only counts when its name is non-empty and differs from the slave_101
	 * string. Its image is then looked up by serial number, and an id of 0 means none. Example: no
	 * bound name gives dev_icon_wuneng1.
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
		return R.drawable.dev_icon_wuneng1;
	}

	/**
	 * Picks the power button drawable for the given state, on or off.
	 */
	public int getSwitchImage(boolean isOn) {
        return isOn?R.drawable.eplug_btn_power_on:R.drawable.eplug_btn_power_off;
	}
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_wuneng;
	}
	@Override
	public int getDevListTabColorRid() {
		return R.color.tab_color_wuneng;
	}
	@Override
	public int getLnkgType() {
		return 2;
	}
	@Override
	public boolean isSupportGroup() {
		return true;
	}
	@Override
	public int getAppliType() {
		return 4;
	}
	
	@Override
	public int getCategory()
	{
		return 2;
	}
	@Override
	public int getCategoryColor(Context context)
	{
		return context.getResources().getColor(R.color.dev_category_wuneng);
	}
	
	@Override
	public int getDevAttribute()
	{
		return 1;
	}
	
	@Override
	public int getUpgradeTipRid()
	{
		return R.string.v3_dev_upgrate_desc;
	}

	/**
	 * A device without eplug data is handed to the base class. Otherwise the object holds snapshot
	 * 1, device "wuneng", a one-item then_result with the "onoff" config and a one-item then_sn
	 * with the serial. Example: a plug that is on gives onoff 0.
	 */
	@Override
	public JSONObject toJsonObject(@NonNull DevInfo devInfo) {
		if (devInfo.eplug == null) {
			return super.toJsonObject(devInfo);
		}

		EPlug eplug = devInfo.eplug;
		JSONObject object = new JSONObject();
		object.put("snapshot", Integer.valueOf(1));
		object.put("device", "wuneng");
		object.put("then_result",
				buildJsonArray(new JSONObject[]{buildConfig("onoff", mapOnoffToJson(eplug.on_off))}));
		object.put("then_sn", buildJsonArray(new long[]{devInfo.sn}));

		return object;
	}

	/**
	 * Maps the on/off state to its JSON value: 0 when on, 1 when off.
	 */
	private int mapOnoffToJson(boolean value) {
		return value ? 0 : 1;
	}

	@Override
	public boolean checkData(DevInfo devInfo) {
		return devInfo.eplug != null;
	}

	/**
	 * Returns false when either argument is null or the new data has no eplug. Otherwise the
	 * result is EPlug.equals, which also covers an old value without eplug.
	 */
	@Override
	public boolean compareTo(Object newData, Object oldData) {
		if(newData == null || oldData == null){
			return false;
		}
		EPlug newInfo = ((DevInfo)newData).eplug;
		EPlug oldInfo = ((DevInfo)oldData).eplug;
		if(newInfo != null){
			return newInfo.equals(oldInfo);
		}
		return false;
	}

	@Override
	public void buildDeviceData(@Nullable DevInfo udpData, @Nullable Slave slaveData) {
		// The base class fills in the shared fields first; only after that is eplug given a
		// default.
		super.buildDeviceData(udpData, slaveData);

		if (udpData != null) {
			// A device without eplug data gets an empty EPlug, so later code can read eplug without
			// a null check. Its online state stays as the library reports it.
			if (udpData.eplug == null) {
				EPlug eplug = udpData.eplug;
				if (eplug == null) {
					eplug = new EPlug();
				}
				udpData.eplug = eplug;
			}
		}
	}

	@Override
	public Object getSubDevInfo(DevInfo dev) {
		return dev.eplug;
	}

	@Override
	public boolean isSubDevInfoValid(DevInfo dev) {
		return dev != null && dev.eplug != null;
	}

	/**
	 * Returns 0 for on, 1 for off and 2 when there is no eplug data. It does not check
	 * on_off_valid or whether the device is online.
	 */
	@Override
	public int getPowerStat(DevInfo dev) {
		if(dev.eplug != null) {
			return dev.eplug.on_off ? 0 : 1;
		}
		else{
			return 2;
		}
	}
	
	@Override
	public int getRealDeviceType() {
		return 3;
	}
	
	/**
	 * True only when all four hold: the device is online, eplug exists, the on/off flag is valid
	 * and the plug reports on.
	 */
	@Override
	public boolean isDevOpen(DevInfo dev) {
		return dev != null && dev.isDevOnline() && dev.eplug != null && dev.eplug.on_off_valid && dev.eplug.on_off;
	}

	/**
	 * Checks null and online state before the native call. Success means the call returned 0, so
	 * an offline device returns false without sending anything.
	 */
	@Override
	public boolean setDevOpen(DevInfo dev, boolean open) {
		return dev != null && dev.isDevOnline() && CLib.ClEbCtrlWork(dev.handle, open) == 0;
	}

	/**
	 * Unlike setDevOpen, this sends the command without checking online state, so dev must not be
	 * null.
	 */
	@Override
	public boolean setPower(DevInfo dev, boolean power) {
		return CLib.ClEbCtrlWork(dev.handle, power) == 0;
	}

	@Override
	public boolean setDevDefence(DevInfo dev, boolean defence) {
		return false;
	}

	/**
	 * A non-null result from the base class is used as it is. Otherwise the whole text from
	 * getDevDescText gets a single colour span from getDevDescColor.
	 */
	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context context, DevInfo dev)
	{
		SpannableStringBuilder builder = super.getDevDescTextAndColor(context, dev);
		if(builder == null)
		{
			StringBuffer sb = new StringBuffer();
			String text = getDevDescText(context, dev);
			sb.append(text);
			int textLength = sb.length(); 
			builder = new SpannableStringBuilder(sb);
			builder.setSpan(new ForegroundColorSpan(getDevDescColor(context,dev)), 0, textLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	/**
	 * Online devices with eplug show power on or off only when on_off_valid is set, and otherwise
	 * a plain online string. When the plug is on and elec_info exists, the load is added after " |
	 * ". Example: on with elec_info gives on-text, " | ", the load label and the formatted power.
	 */
	@Override
	public String getDevDescText(Context context, DevInfo dev)
	{
		String text;
		
		if(dev.is_online && dev.eplug != null) {
			if(dev.eplug.on_off_valid)
			{
				if(dev.eplug.on_off)
				{
					text = context.getString(R.string.eplug_power_on);
					if(dev.eplug.elec_info != null){
						text += " | "+context.getString(R.string.wuneng_load) + MyUtils.getCurPower(context, dev.eplug.elec_info.current_power);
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
	 * A colour is picked only for a device that is both logged in and online. With eplug data,
	 * led_color_mode 1 gives red, any other mode or an invalid on/off flag gives green, and no
	 * eplug gives read_gray. Any other case leaves 0, which falls back to getDevCommStatusColor.
	 */
	@Override
	public int getDevDescColor(Context context, DevInfo dev)
	{
		int colorRid = 0;
		if(dev.is_login && dev.is_online) {
			if(dev.eplug != null) {
				if (dev.eplug.on_off_valid)
				{
					if (1 == dev.eplug.led_color_mode)
						colorRid = R.color.red;
					else
						colorRid = R.color.green;
				}
				else
					colorRid= R.color.green;
			}else{
				colorRid = R.color.read_gray;
			}
		}
		
		if(colorRid == 0){
			colorRid = getDevCommStatusColor(dev);
		}
		return context.getResources().getColor(colorRid);
	}
	/**
	 * Returns null unless eplug, elec_info and its support flag are all present.
	 */
	@Override
	public ElecApi getElecApi(DevInfo dev)
	{
		if(dev.eplug != null && dev.eplug.elec_info != null && dev.eplug.elec_info.is_support_elec_info)
			return dev.eplug.elec_info;
		
		return null;
	}
	/**
	 * The EPlug itself serves as the timer API, and it is null when eplug is missing.
	 */
	@Override
	public TimerApi getTimerApi(DevInfo dev){
		return dev.eplug;
	}
	
	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_WUNENG;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_101;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_wuneng;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_101;
	}

	@Override
	public Class<?> getControlPageClass(@NonNull Bundle bundle) {
		return WunengTabActivity.class;
	}
	/**
	 * When the bundle's handle is a slave handle, the bundle gets rfSlave set to true before the
	 * control page opens. A missing handle reads as 0. The method records analytics and always
	 * returns true.
	 */
	@Override
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle bundle)
	{
	    if(bundle != null){
            int handle = bundle.getInt("handle");
            if(MyUtils.isSlaveHandle(handle))
            {
                bundle.putBoolean("rfSlave", true);
            }
        }
		UserAnalysisAgent.Dev.wuneng(context);
		gotoSpecificPage(context, bundle, EPlugCtrlNewActivity.class);
		return true;
	}
	/**
	 * Copies all bundle extras into the intent that opens the module info page.
	 */
	@Override
	public void gotoSmartconfigNextPage(BaseActivity context,Bundle bundle)
	{
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, EplugModInfoActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	public Class<?> getHistoryActivity()
	{
		return WunengTabActivity.class;
	}
	
	/**
	 * Records analytics, then opens the tab page with the caller's extras.
	 */
	@Override
	public void gotoControlPage(BaseActivity context,Bundle bundle)
	{
		UserAnalysisAgent.Dev.wuneng(context);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, WunengTabActivity.class);
		context.startActivity(intent);
	}
	@Override
	public void setPowerEffect(SoundUtls mSoundUtls, boolean isOpen) {
		CommSoundHelper.getInstance().playSound(7);
	}

	/**
	 * Starts from the power-off text. Only an online device whose eplug reports a valid "on" state
	 * switches to the power-on text.
	 */
	@Override
	public SpannableString getShortcutDevDesc(Context context, DevInfo dev) {
		String s = context.getString(R.string.eplug_power_off);
		if(dev != null && dev.isDevOnline() && dev.eplug!=null) {
			if (dev.eplug.on_off_valid && dev.eplug.on_off)
				s = context.getString(R.string.eplug_power_on);
		}
		return new SpannableString(s);
	}

	/**
	 * err_data is parsed into AirPlugAlarmInfo. An onoff of 0 gives the power-off text and any
	 * other value gives power-on, then the message for err_type is appended. Example: onoff 1
	 * gives on-text plus the type message.
	 */
	@Override
	public String getDevCommAlarmMsg(Context context, DevErrItem err)
	{
		String alarm = null;
		
		AirPlugAlarmInfo info = new AirPlugAlarmInfo(err.err_data);
		
		alarm = info.onoff == 0 ? getString(R.string.eplug_power_off) : getString(R.string.eplug_power_on);
		
		alarm += this.getString(EPlugHistoryItem.getDevCommTypeMsg(err.err_type));
		
		return alarm;
	}

}
