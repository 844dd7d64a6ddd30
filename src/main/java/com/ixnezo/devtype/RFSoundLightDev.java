/*
 * Describes the RF sound-and-light device type to the app: its group, icons, names, status text
 * and color, power control and pages. Live state comes from the slave found by handle in
 * UserManager, whose private data must be an RfYlLightInfo. getLightInfo and getLightState return
 * null otherwise, and that null shows up as power state 2, offline text or the warning color. Type
 * codes 28 and 74 map to each other, and other codes go to RFSlaveDev.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RfYlLightInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.soundlight.SoundLightControlActivity;
import com.galmevo.rf.soundlight.SoundLightTab;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFSoundLightDev extends RFSlaveDev {

	public RFSoundLightDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public RFSoundLightDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_SOUNDLIGHT;
	}

	@Override
	public int getGroupIconRid() {
		return  R.drawable.group_icon_soundlight;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_soundlight;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_soundlight;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_soundlight;
	}

	@Override
	public int getDevIconRid() {
		return R.drawable.img_rf_soundlight;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_soundlight;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_soundlight1;
	}

	@Override
	public Class<?> getHistoryActivity() {
		return SoundLightTab.class;
	}

	@Override
	public int getPowerStat(DevInfo info) {
		// With no lamp state the result is 2. Otherwise a powered lamp gives 0 and an unpowered
		// one gives 1.
		RFLightState light_info = getLightState(info);
		if (light_info != null) {
			return light_info.power ? 0 : 1;
		}
		return 2;
	}

	@Override
	public int getAppliType() {
		return 1;
	}

	@Override
	public int getLnkgType() {
		return 1;
	}

	@Override
	public int getDevAttribute() {
		return 0;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public boolean isDevOpen(DevInfo obj) {
		return obj != null && obj.isDevOnline();
	}

	@Override
	public boolean setDevOpen(DevInfo obj, boolean Open) {
		// Only reports online status. The Open flag is ignored and nothing is sent.
		return obj != null && obj.isDevOnline();
	}

	@Override
	public int dttype2Exttype(int dttype) {
		int exttype = 0;
		// Data type 28 gives extended type 74, the inverse of exttype2DtType, so the two stay in
		// step.
		if (dttype == 28) {
			exttype = 74;
		} else {
			exttype = super.dttype2Exttype(dttype);
		}
		return exttype;
	}

	@Override
	public int exttype2DtType(int exttype) {
		int dtytype = 0;
		if (exttype == 74) {
			dtytype = 28;
		} else {
			dtytype = super.exttype2DtType(exttype);
		}
		return dtytype;
	}

	@Override
	public String getDevDescText(Context context, DevInfo obj) {
		String msg = super.getDevDescText(context, obj);
		// The light state decides the text only when the base class gives none. Mode 1 reads as
		// sound, or as sound alarm when is_alarm is set. Mode 0 reads as light. Any other mode
		// leaves an empty string, and missing light info reads as offline.
		if (msg == null) {
			RfYlLightInfo lightInfo = getLightInfo(obj);
			if(lightInfo != null){
				StringBuffer str = new StringBuffer();
				if(lightInfo.mode == 1){
					if(lightInfo.is_alarm){
						str.append(context.getString(R.string.rf_soundlight_ctrl_sound_alarm));
					}else{
						str.append(context.getString(R.string.rf_soundlight_ctrl_sound));
					}
				}else if(lightInfo.mode == 0){
					str.append(context.getString(R.string.rf_soundlight_ctrl_light));
				}
				msg = str.toString();
				
			}else{
				msg = context.getString(R.string.sys_dev_state_offline);
			}
		}
		return msg;
	}
	
	@Override
	public int getDevDescColor(Context context, DevInfo obj) {
		RfYlLightInfo lightInfo = getLightInfo(obj);
		// Missing light info and an active alarm both use the warning color.
		if(lightInfo == null || lightInfo.is_alarm){
			return context.getResources().getColor(R.color.air_plug_list_statu_warn);	
		}else{
			return super.getDevDescColor(context, obj);
		}
	}
	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bd) {

		UserAnalysisAgent.Dev.mcbSoundLight(activity);

		// Opens SoundLightTab with history hidden and passes only the handle. Bundle.getInt gives
		// 0 if no handle was set.
		Intent control = new Intent(activity, SoundLightTab.class);
		control.putExtra("isShowHistory", false);
		control.putExtra("handle", bd.getInt("handle"));
		activity.startActivity(control);
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo info, Bundle bd) {
		UserAnalysisAgent.Dev.mcbSoundLight(activity);
		// Group control opens SoundLightControlActivity instead and returns true.
		gotoSpecificPage(activity, bd, SoundLightControlActivity.class);
		return true;
	}

	@Override
	public boolean setPower(DevInfo obj, boolean on) {
		RfYlLightInfo lightInfo = getLightInfo(obj);
		// Nothing is sent unless both the light info and its lamp_stat exist. The power flag is
		// stored first, then ctrl_mode is set to 13, and only then is ClRfYlLightLampCtrl called
		// with the handle. Every path returns false.
		if(lightInfo != null){
			RFLightState lightState = lightInfo.lamp_stat;
			if(lightState != null){
				lightInfo.setPower(on);
				lightState.ctrl_mode = 13;
				lightInfo.ClRfYlLightLampCtrl(obj.handle);
				
			}
		}
		return false;
	}
	
	/**
	 * Passes false as the second argument to getObjByHandle. Returns the private data only if it
	 * is an RfYlLightInfo. A null DevInfo, a missing slave or rfdev, or another data type all give
	 * null.
	 */
	private RfYlLightInfo getLightInfo(DevInfo obj){
		if(obj == null){
			return null;
		}else{
			Slave slave = (Slave) UserManager.getObjByHandle(obj.handle, false);
			if(slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null 
					|| !(slave.rfdev.dev_priv_data instanceof RfYlLightInfo)){
				return null;
			}
			return (RfYlLightInfo) slave.rfdev.dev_priv_data;
		}
	}
	
	/**
	 * Same lookup as getLightInfo, but it returns the inner lamp_stat, which callers still
	 * null-check.
	 */
	private RFLightState getLightState(DevInfo obj){
		if(obj == null){
			return null;
		}else{
			Slave slave = (Slave) UserManager.getObjByHandle(obj.handle, false);
			if(slave == null || slave.rfdev == null || slave.rfdev.dev_priv_data == null 
					|| !(slave.rfdev.dev_priv_data instanceof RfYlLightInfo)){
				return null;
			}
			return ((RfYlLightInfo) slave.rfdev.dev_priv_data).lamp_stat;
		}
	}

	@Override
	public int getLauncherDrawableRes(int exttype) {
		return R.drawable.ic_launcher_light_alarm_drawable;
	}

}
