/*
 * Models a deprecated thermostat device whose state is an SbtThermostat found in
 * dev.com_udp_info.device_info. It builds list and shortcut status text from temperature, mode and
 * auto flag. On/off is sent through CLib.ClSbtCtrlStat, resending the current temp, mode and fan
 * speed so only the power changes. Every navigation method opens ControlActivity, either directly
 * or by passing its class name on to EplugModInfoActivity. setPower and getPowerStat return fixed
 * values.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.SbtCtrlWork;
import com.ixnezo.clib.SbtThermostat;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.eplug.EplugModInfoActivity;
import com.galmevo.oem.sport.ui.ControlActivity;

import java.util.ArrayList;

@Deprecated
public class SportDev extends WuDev {

	public SportDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}
	public SportDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}
	@Override
	public int getDevIconRid() {
		return R.drawable.dev_oem_sport;
	}
	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_thermost;
	}
	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_thermost1;
	}
	@Override
	public String getDevDescText(Context ctx, DevInfo dev){
		String desc = null;
		SbtThermostat sport = null;
		// The cast expects device_info to be an SbtThermostat.
		if(dev != null && dev.com_udp_info != null){
			sport = (SbtThermostat) dev.com_udp_info.device_info;
		}
		// Online with data gives the getCurStateDesp text, or the generic online text if that text
		// is empty. Offline or missing data falls to the base class.
		if(dev != null && dev.is_online && sport != null){
				if(dev.is_online){
					desc = getCurStateDesp(sport);
					if(desc.equals("")){
						desc = ctx.getString(R.string.sys_dev_state_online);
					}
				}else{
					desc = ctx.getString(R.string.v3_board_power_down);
				}
		}else{
			desc = super.getDevDescText(ctx, dev);
		}
		return desc;
	}
	@Override
	public SpannableString getShortcutDevDesc(Context ctx, DevInfo dev){
		String desc = null;
		SbtThermostat sport = null;
		if(dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info instanceof SbtThermostat){
			sport = (SbtThermostat)dev.com_udp_info.device_info;
		}
		// Shows the auto or manual label, then the mode name, then the set temperature. A mode
		// outside 0..3 is left out. Indexing modes assumes sport_modes holds at least four
		// entries. Offline or missing data gives the power-down text.
		if(dev != null && dev.isDevOnline() && sport != null){
			StringBuilder sb = new StringBuilder();
			String[] modes = ctx.getResources().getStringArray(R.array.sport_modes);
			if(sport.auto_mode==1){
				sb.append(ctx.getString(R.string.tmc_jnb_mode_auto)).append("  ");
			}else{
				sb.append(ctx.getString(R.string.tmc_yl_scene_hand)).append("  ");
			}
			if(sport.mode>=0 && sport.mode <= 3){
				sb.append(modes[sport.mode]).append("   ");
			}
			sb.append(sport.temp).append("℃");
			desc = sb.toString();
		}else{
			desc = ctx.getString(R.string.v3_board_power_down);
		}
		return new SpannableString(desc);
	}

	@Override
	public SpannableStringBuilder getDevDescTextAndColor(Context ctx, DevInfo dev){
		SpannableStringBuilder	builder=super.getDevDescTextAndColor(ctx, dev);
		// A builder from the base class wins. Otherwise the whole getDevDescText string is
		// coloured with getDevDescColor.
		if(builder==null){
			StringBuffer sb = new StringBuffer();
			sb.append(getDevDescText(ctx, dev));
			
			int lineLen = sb.length();

		 builder=new SpannableStringBuilder(sb);

			ForegroundColorSpan foreSpan = new ForegroundColorSpan(getDevDescColor(ctx,  dev));
			builder.setSpan(foreSpan, 0, lineLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
	
	/**
	 * Builds "settings temp℃  indoor room℃  auto/manual  mode". temp is truncated to int, and
	 * room_temp is in tenths, so 235 shows as 23.5℃. An auto_mode other than 1 shows the manual
	 * label, and an out-of-range mode gives an empty name.
	 */
	private String getCurStateDesp(SbtThermostat state){
		StringBuilder sb = new StringBuilder();
		Context ctx = CLibApplication.getAppContext();
		String[] modes = ctx.getResources().getStringArray(R.array.sport_modes);
		String auto_mode ,hand_mode;
		String curMode ;

		hand_mode= ctx.getString(R.string.tmc_yl_scene_hand);
		if(state.auto_mode==1){
			auto_mode=ctx.getString(R.string.tmc_jnb_mode_auto);
		}else{
			auto_mode= hand_mode;
		}
		if(state.mode>=0 && state.mode<=3){
			curMode=modes[state.mode];
		}else{
			curMode="";
		}
		sb.append(ctx.getString(R.string.settings)).append(" ");
		sb.append((int)state.temp).append("℃").append("  ");
		sb.append(ctx.getString(R.string.v3_list_indoor_temp_no_int)).append(" ");
		sb.append(state.room_temp/10.0f).append("℃").append("  ");
		sb.append(auto_mode).append("  ").append(curMode);
		return sb.toString();
	}

	public static SbtThermostat getSoprtInfo(boolean master, int handle) {
		DevInfo dev = getDevInfo(master, handle);
		SbtThermostat info = null;
		// Returns null when the device or its device_info is missing. Otherwise it casts
		// device_info to SbtThermostat without checking its type.
		if(dev != null && dev.com_udp_info != null && dev.com_udp_info.device_info != null){
			info = (SbtThermostat) dev.com_udp_info.device_info;
		}
		return info;
	}
	@Override
	public int getPowerStat(DevInfo dev) {
		// Returns the constant 2 for every device, whatever its state.
		return 2;
	}
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_thermost;
	}
	@Override
	public int getGroupNameRid() {
		return R.string.slave_gwcd_thermost;
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_THERMOST;
	}
	@Override
	public int getGroupTitleRid() {
		return R.string.slave_oem_sport;
	}
	@Override
	public int getDevListTabColorRid() {
		return R.color.main_color;
	}
	@Override
	public int getUpgradeTipRid() {
		return R.string.v3_dev_upgrate_desc;
	}
	@Override
	public void gotoControlPage(BaseActivity ctx, Bundle bundle) {
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(ctx, ControlActivity.class);
		ctx.startActivity(intent);
	}
	@Override
	public boolean gotoGroupControlPage(BaseActivity ctx, DevInfo list_dev, Bundle bundle) {
		gotoSpecificPage(ctx, bundle, ControlActivity.class);
		return true;
	}
	@Override
	public boolean isSubDevInfoValid(DevInfo devinfo){
		return devinfo != null;
	}

	@Override
	public void gotoSmartconfigNextPage(BaseActivity ctx, Bundle bundle) {
		// Changes the caller's bundle in place, so it must be non-null. EplugModInfoActivity
		// receives ControlActivity's class name and the sport display name.
		bundle.putString("class_name", ControlActivity.class.getName());
		bundle.putString("slave_dev_name", ctx.getString(R.string.slave_oem_sport));
		Intent in = new Intent(ctx , EplugModInfoActivity.class);
		in.putExtras(bundle);
		ctx.startActivity(in);
	}
	
	@Override
	public int getLnkgType() {
		return 0;
	}
	@Override
	public boolean isSupportGroup() {
		return false;
	}
	@Override
	public boolean checkData(DevInfo list_dev) {
		// Valid whenever getSubDevInfo yields any non-null object; its type is not checked here.
		Object data = getSubDevInfo(list_dev);
		if(data == null) {
			return false;
		}
		return true;
	}
	
	public static String[] SCENES_DEFUALT_IMG_DESPS = null;

	@Override
	public int getAppliType() {
		return 2;
	}

	@Override
	public  boolean isDevOpen(DevInfo dev){
		// Offline devices and data that is not an SbtThermostat both read as off.
		if(dev != null && dev.isDevOnline()){
			Object data = getSubDevInfo(dev);
			if(!(data instanceof SbtThermostat)) {
				return false;
			}
			return ((SbtThermostat) data).onoff;
		}
		return false;
	}

	@Override
	public  boolean setDevOpen(DevInfo dev ,boolean open) {
		if (dev!=null && dev.isDevOnline()) {
			Object subDevInfo = getSubDevInfo(dev);
			if (!(subDevInfo instanceof SbtThermostat)) {
				return false;
			}
			SbtThermostat data = (SbtThermostat) subDevInfo;
			boolean stat = data.onoff;
			// A command is sent only when the state differs, carrying the current temp, mode and
			// fan speed so only onoff changes. When already in the requested state, nothing is
			// sent and the current value is returned: true if already on, false if already off.
			if (stat != open) {
				SbtCtrlWork ctrlWork = new SbtCtrlWork();
				ctrlWork.onoff = open;
				ctrlWork.temp = data.temp;
				ctrlWork.mode = data.mode;
				ctrlWork.fan_speed = data.fan_speed;
				int err = CLib.ClSbtCtrlStat(dev.handle, ctrlWork);
				return (err == 0);
			}
			return stat;
		}
		return false;
	}

	@Override
	public int getDevAttribute() {
		return 1;
	}

	@Override
	public int getDevDescColor(Context ctx, DevInfo dev) {
		// Colour comes from the resource id given by getDevCommStatusColor.
		return ctx.getResources().getColor(getDevCommStatusColor(dev));
	}

	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		// Always returns false and sends no command.
		return false;
	}
}
