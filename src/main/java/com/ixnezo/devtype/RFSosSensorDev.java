/*
 * Presents an RF SOS button slave, accepting private data only when dev_type is D_T_HMQJ. The
 * alarm level, battery fullness, description text and color are all read from the CommDetector
 * returned by getState. The open and power calls send nothing and track only online status. The
 * remaining members return fixed icons, strings, the SOS group and the SensorTab page.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.sc.SensorTab;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

public class RFSosSensorDev extends RFSlaveDev {


	public RFSosSensorDev(int types[], 
					ArrayList<String> headers )
	{
		super(types, headers);
	}
	
	public RFSosSensorDev(int types[], int extTypes[][], 
			ArrayList<String> headers )
	{
		super(types, extTypes, headers);
	
	}
	
	/**
	 * Any missing link, or a device type other than D_T_HMQJ, gives null rather than casting
	 * foreign data. dev must be non-null because dev.handle is read first.
	 */
	private CommDetector getState(DevInfo dev)
	{
		Config cfg = Config.getInstance(CLibApplication.getAppContext());
		Slave s = (Slave)UserManager.getObjByHandle(dev.handle, cfg.getAirPlugIsPhoneUser());
		if(s == null || s.rfdev == null || s.rfdev.dev_priv_data == null || s.rfdev.dev_type != RFDevStatu.D_T_HMQJ)
			return null;
		return (CommDetector)s.rfdev.dev_priv_data;
	}
	
	public int getLnkgType()
	{
		return 1;
	}
	
	public int getLnkgModuleType()
	{
		return 1;
	}
	
	public int getPowerStat(DevInfo dev)
	{
		return 0;
	}
	
	public boolean isDevOpen(DevInfo dev)
	{
		if(dev == null || dev.isDevOnline() == false)
			return false;
		return true;
	}
	
	/**
	 * No command is sent, so open has no effect: the result is true for any online device.
	 */
	public boolean setDevOpen(DevInfo dev, boolean open)
	{
		if(dev == null || dev.isDevOnline() == false)
			return false;
		return true;
	}

	/**
	 * Needs obj_status 2 and present state, or it returns 0. An active alarm returns 3, or 4 when
	 * paused, ahead of any battery check. Without an alarm, battery 0x67 or 1 to 14 returns 1.
	 * Example: battery 14 gives 1, and 15 gives 0.
	 */
	public int hasAlarm(DevInfo dev)
	{
		int alarm = 0;
		
		if(dev == null)
			return alarm;
		
		CommDetector stat = getState(dev);
		if(stat == null || stat.stat == null || dev.obj_status != 2)
			return alarm;
		
		if(stat.stat.is_alarm)
		{
			if(stat.stat.is_pause_alarm)
				alarm = 4;
			else
				alarm = 3;
		}
		else if(stat.stat.abc_battery == 0x67 || (stat.stat.abc_battery > 0 && stat.stat.abc_battery < 15))
			alarm = 1;
		return alarm;
	}

	public boolean hasPushAlarm()
	{
		return true;
	}
	
	public boolean setPower(DevInfo dev, boolean on)
	{
		return false;
	}
	
	public int getAppliType()
	{
		return 1;
	}
	
	/**
	 * Offline or stateless counts as full. Above 100 only 0x67 is not full, and at 100 or below
	 * the value must be 15 or more. Example: 101 is full, 14 is not.
	 */
	public boolean isPowerFull(DevInfo dev)
	{
		CommDetector stat = getState(dev);
		if(stat == null || stat.stat == null || dev.isDevOnline() == false)
			return true;
		
		if(stat.stat.abc_battery > 100)
		{
			if(stat.stat.abc_battery == 0x67)
				return false;
			else
				return true;
		}
		else
		{
			if(stat.stat.abc_battery >= 15)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Unlike the smoke detector, state text is also gated on obj_status 2, so any other status
	 * shows the connecting text. Within that, the paused flag is checked first: paused with alarm,
	 * paused alone, unpaused alarm (the slave_rf_water_alarm string), or guard_open.
	 */
	public String getDevDescText(Context context, DevInfo dev)
	{
		String desc = super.getDevDescText(context, dev);
		
		if(desc == null)
		{
			CommDetector stat = getState(dev);
			
			if(stat != null && stat.stat != null && dev.obj_status == 2)
			{
				StringBuffer str = new StringBuffer();
				if(stat.stat.is_pause_alarm)
				{
					if(stat.stat.is_alarm)
						str.append(context.getString(R.string.slave_rf_alarminfo_paused));
					else
						str.append(context.getString(R.string.guard_desp_pause));
				}
				else if(stat.stat.is_alarm)
				{
					str.append(context.getString(R.string.slave_rf_water_alarm));
				}
				else
					str.append(context.getString(R.string.guard_open));
				desc = str.toString();
			}
			else
			{
				desc = context.getString(R.string.sys_connecting);
			}
		}
		
		return desc;
	}
	
	
	/**
	 * Shows the warning color whenever getState returns null, including when the device type does
	 * not match.
	 */
	public int getDevDescColor(Context context, DevInfo dev)
	{
		CommDetector stat = getState(dev);
		if(stat == null)
			return context.getResources().getColor(R.color.air_plug_list_statu_warn);
		else
			return super.getDevDescColor(context, dev);
	}

	

	public int getDevIconRid()
	{
		return R.drawable.img_rf_sos_sensor;
	}
	
	public int getDevIconNewRid()
	{
		return R.drawable.dev_icon_sos;
	}
	
	public int getDevBigIconNewRid()
	{
		return R.drawable.dev_icon_sos1;
	}
	
	public int getDevAttribute()
	{
		return 0;
	}
	
	public boolean isSupportGroup()
	{
		return true;
	}
	
	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_sos;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_smart_sos_sensor;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_smart_sos_sensor;
	}

	@Override
	public Class<?> getHistoryActivity() {
		return SensorTab.class;
	}
	
	/**
	 * Opens SensorTab directly with history hidden, passing the bundle's handle. Bundle.getInt
	 * yields 0 when the key is missing.
	 */
	public void gotoControlPage(BaseActivity context,  Bundle data)
	{
		UserAnalysisAgent.Dev.mcbSos(context);
		
    	Intent intent = new Intent(context, SensorTab.class);
    	intent.putExtra("isShowHistory", false);
    	intent.putExtra("handle", data.getInt("handle"));
    	context.startActivity(intent);
	}
	
	public boolean gotoGroupControlPage(BaseActivity context, DevInfo dev, Bundle data)
	{
		return false;
	}

	@Override
	public int getLauncherDrawableRes(int shortcutId) {
		return R.drawable.ic_launcher_sos_drawable;
	}

	@Override
	public int getDevInRFPageIconRid() {
		return R.drawable.img_new_rfgwd_sossensor;
	}

	@Override
	public WuGroup getDevGroup() {
		return WuGroup.GROUP_SOS;
	}

	@Override
	public int getCategoryColor(Context context) {
		return context.getResources().getColor(R.color.main_color);
	}
	
}
