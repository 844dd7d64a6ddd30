/*
 * Describes the RF temperature and humidity sensor: its group, icons, status text, battery and
 * alarm checks, and which page opens. All live values come from an HmTempHumInfo held as the
 * private data of the slave found by handle, through the static getTempHumInfo. The DevInfo
 * overload only adds a null check. The sensor has no power control, so its power state and
 * setPower are fixed. getDevMainDesc reuses the text built in getDevDescText and dims its
 * separator.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.temphum.TemperHumTabActivity;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFTemperHumDev extends RFSlaveDev{

	public RFTemperHumDev(int[] types, ArrayList<String> headers) {
		super(types, headers);
	}

	public RFTemperHumDev(int[] types, int[][] extTypes, ArrayList<String> headers) {
		super(types, extTypes, headers);
	}
	
	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_TEMP_HUM;
	}

	@Override
	public int getDevInRFPageIconRid(){
		return R.drawable.img_rf_temphum_gate;
	}

    @Override
    public int getDevIconRid() {
        return R.drawable.img_rf_temphum;
    }

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_hum_temp;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_hum_temp1;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_hum_temp;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.slave_rf_temperhum;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.slave_rf_temperhum;
	}

	@Override
	public int getPowerStat(DevInfo obj) {
		return 0;
	}

	@Override
	public boolean isSupportSetPower() {
		return false;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getDevAttribute() {
		return 0;
	}

	@Override
	public Class<?> getHistoryActivity(){
		return TemperHumTabActivity.class;
	}
	
	public static HmTempHumInfo getTempHumInfo(int handle){
        // The second lookup argument comes from the saved phone-user setting. Null is returned
        // unless the slave has private data and its rfdev dev_type is D_T_HM_TEMP_HM. Only then is
        // the data cast.
        Slave slaveObj = (Slave) UserManager.getObjByHandle(handle, Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
        if (slaveObj == null || slaveObj.rfdev == null || slaveObj.rfdev.dev_priv_data == null
				|| slaveObj.rfdev.dev_type != RFDevStatu.D_T_HM_TEMP_HM)
			return null;
		return (HmTempHumInfo) slaveObj.rfdev.dev_priv_data;
	}
	
	private HmTempHumInfo getTempHumInfo(DevInfo obj) {
		if (obj == null)
			return null;
		return getTempHumInfo(obj.handle);
	}
	
	@Override
    public boolean isDevOpen(DevInfo obj){
    	return obj != null && obj.isDevOnline();
    }
    
    @Override
    public boolean setDevOpen(DevInfo obj, boolean Open){
    	return (obj != null && obj.isDevOnline());
    }
    
    @Override
    public boolean setPower(DevInfo obj, boolean on){
    	return false;
    }

	@Override
    public int getAppliType(){
		return 1;
    }

    @Override
    public int getLnkgType(){
    	return 1;
    }

	@Override
	public int getLnkgModuleType(){
		return 2;
	}

    @Override
	public String getDevDescText(Context context, DevInfo obj){
    	String devStatus = super.getDevDescText(context, obj);
    	if(devStatus == null){
    		HmTempHumInfo info = getTempHumInfo(obj);
    		if (info == null)
				devStatus=context.getString(R.string.sys_connecting);
    		else {
    			StringBuffer s = new StringBuffer();
    			// A value of 127 in cur_temp or cur_hum leaves that reading out. With
    			// support_temp100 the hundredths value is used, so a cur_temp100 of 2356 becomes
    			// 23.56 before display conversion and formatting.
    			if (info.cur_temp != 127) {
    				if (info.support_temp100)
						s.append(MyUtils.getFormat(MyUtils.getDisplayTemp(context, info.cur_temp100 * 1f / 100), 1).toString())
							.append(MyUtils.getTempUintString(context));
					else
						s.append(MyUtils.getDisplayTemp(context, info.cur_temp)).append(MyUtils.getTempUintString(context));
				}
    			// Humidity follows the temperature after " | ", or stands alone when no
    			// temperature was written. For example, a skipped temperature and a cur_hum of 60
    			// give "60%". With both readings at 127 the text is empty.
    			if (info.cur_hum != 127) {
    				if (s.length() == 0)
						s.append(info.cur_hum + "%");
					else
						s.append(" | ").append(info.cur_hum + "%");
				}
    			devStatus=s.toString();
    		}
    	}
	    return devStatus;
    }
    
    @Override
    public int getDevDescColor(Context context, DevInfo obj) {
    	HmTempHumInfo info = getTempHumInfo(obj);
    	if (info == null) {
    		return context.getResources().getColor(R.color.air_plug_list_statu_warn);
    	} else {
    		return super.getDevDescColor(context, obj);
    	}
    }

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}

	@Override
	public void gotoControlPage(BaseActivity activity, Bundle bd) {
		HmTempHumInfo info = getTempHumInfo(bd.getInt("handle"));
		// No page opens until the info exists and reports valid data. A loading toast shows
		// instead, and no analytics event is recorded.
		if (info == null || !info.isDataValid()) {
			AlertToast.showAlert(activity, getString(R.string.linage_loading_dev_info));
			return;
		}

		UserAnalysisAgent.Dev.mcbTempHum(activity);

		// The caller's bundle is changed in place. Sensors with support_alarm_range get the tab
		// page with the title hidden. Others get the control page with the title shown.
		if (info.support_alarm_range) {
			bd.putBoolean("ShowCtrlPageTitle", false);
			UIHelper.showPage(activity, TemperHumTabActivity.class, bd);
		} else {
			bd.putBoolean("ShowCtrlPageTitle", true);
			UIHelper.showTemperHumControlPage(activity, bd);
		}
	}

	@Override
	public boolean gotoGroupControlPage(BaseActivity activity, DevInfo info,Bundle bd) {
		return false;
	}

	@Override
	public boolean isPowerFull(DevInfo obj) {
		HmTempHumInfo info = getTempHumInfo(obj);
		// A missing info or an offline device counts as full. Otherwise a level below 15 or
		// exactly 103 counts as not full.
		if(info == null || !obj.isDevOnline()){
			return true;
		}
		if(info.battary < 15 || info.battary == 103){
			return false;
		}
		return true;
	}

	@Override
	public int hasAlarm(@NonNull DevInfo obj)
	{
		if (obj == null)
			return 0;
		HmTempHumInfo info = getTempHumInfo(obj);
		if (info == null)
			return 0;
		// An alarm is raised only when obj_status is 2. Battery 0x67 (103), a level from 1 to 14,
		// or the low-battery flag gives 1. A level of 0 gives 0 here, unlike in isPowerFull.
		if(obj.obj_status != 2){
 			return 0;
		}
		if(info.battary == 0x67 || (info.battary > 0 && info.battary < 15) || info.is_low_battary_warn){
			return 1;
		}
		return 0;
	}

	@Override
	public SpannableString getDevMainDesc(DevInfo info) {
		Context ctx = CLibApplication.getAppContext();
		String desc = getDevDescText(ctx, info);
		// An empty or null status falls back to the connecting text.
		if (TextUtils.isEmpty(desc)) {
			desc = ctx.getString(R.string.sys_connecting);
		}
		SpannableString ss = new SpannableString(desc);
		// Only the first "|", the separator from getDevDescText, is dimmed to black_20, and the
		// span covers just that character.
		int i = desc.indexOf("|");
		if (i >= 0) {
			int black20 = ctx.getResources().getColor(R.color.black_20);
			ss.setSpan(new ForegroundColorSpan(black20), i, i+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	@Override
	public int getLauncherDrawableRes(int exttype) {
		return R.drawable.ic_launcher_wet_temp_sensor_drawable;
	}

}
