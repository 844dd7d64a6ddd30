/*
 * Supplies the list, group and control-page behaviour for one kind of RF slave detector. Every
 * state-based method reads the detector state through getState. getState looks up the Slave by
 * handle and returns its private data as a CommDetector only when the device type is D_T_QSJC.
 * When no state is found, callers fall back: isPowerFull reports true, hasAlarm reports 0 and the
 * description reads "connecting". The open and power setters send no command.
 */
package com.ixnezo.devtype;

import android.content.Context;
import android.os.Bundle;

import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevStatu;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.rf.watersensor.WaterSensorTab;
import com.galmevo.useranalysis.UserAnalysisAgent;

import java.util.ArrayList;

//水浸传感器
public class RFWaterSensorDev extends RFSlaveDev
{

	public RFWaterSensorDev(int types[], ArrayList<String> headers)
	{
		super(types,headers);
	}

	public RFWaterSensorDev(int types[], int extTypes[][], ArrayList<String> headers)
	{
		super(types,extTypes,headers);
	}

	@Override
	public WuGroup getDevGroup()
	{
		return WuGroup.GROUP_WATER;
	}

	@Override
	public boolean isPowerFull(DevInfo dev)
	{
		// Returns true (full) whenever the state is missing or the device is offline, so only a
		// known online reading can report low power.
		CommDetector State = getState(dev);
		if ((State != null) && (State.stat != null) && (dev.isDevOnline()))
		{
			// Values above 100 count as full except exactly 103; otherwise 15 or more is full. For
			// example, 14 gives false, 103 gives false and 101 gives true.
			if (State.stat.abc_battery > 100)
				return (State.stat.abc_battery != 103);
			else
				return (State.stat.abc_battery >= 15);
		}
		return true;
	}

	/**
	 * 判断设备的在线状态
	 * @param dev
	 * @return
	 */
	@Override
	public boolean isDevOpen(DevInfo dev)
	{
		return dev != null && dev.isDevOnline();
	}

	@Override
	public int getDevAttribute()
	{//设备的属性
		return 0;
	}

	@Override
	public int getAppliType()
	{
		return 1;
	}

    @Override
    public int getCategoryColor(Context context)
    {
        return context.getResources().getColor(R.color.main_color);
    }

	@Override
	public int getDevIconRid()
	{
		return R.drawable.img_rf_water_sensor;
	}

	@Override
	public int getDevInRFPageIconRid()
	{
		return R.drawable.img_new_rfgwd_watersensor;
	}
	
	@Override
	public int getPowerStat(DevInfo dev)
	{//返回电源状态
		return 0;
	}

    @Override
    public int hasAlarm(DevInfo dev)
    {
		// Result codes: 3 means an active alarm, 4 means an alarm that is paused, 1 means low
		// battery and 0 means nothing. They apply only when obj_status is 2. The alarm check comes
		// before the battery check, so a sensor that is alarming with a low battery still reports
		// 3.
		if (dev != null)
		{
			CommDetector State = getState(dev);
			if ((State != null) && (State.stat != null))
			{
				if(dev.obj_status == 2)
				{
					if (State.stat.is_alarm)
					{
						if (State.stat.is_pause_alarm)
						{
							return 4;
						}
						else
						{
							return 3;
						}
					}
					else if(State.stat.abc_battery == 103){
						return 1;
					} else if (State.stat.abc_battery > 0 && State.stat.abc_battery < 15)
					{
						return 1;
					}
				}
			}
		}
        return 0;
    }

	@Override
	public boolean gotoGroupControlPage(BaseActivity act,DevInfo dev,Bundle bun ) {

		return false;
	}
	@Override
	public boolean hasPushAlarm()
	{
		return true;
	}
	
	@Override
	public void gotoControlPage(BaseActivity act, Bundle bun)
	{	
		UserAnalysisAgent.Dev.mcbWater(act);
		// The bundle must carry "handle"; Bundle.getInt returns 0 when the key is absent.
		UIHelper.showRFWaterSensorPage(act, bun.getInt("handle"), false);
	}
	
	@Override
	public int getDevDescColor(Context ctx, DevInfo dev)
	{
		int color;
		CommDetector State = getState(dev);
		// The warn color appears only when no state is found; a state whose stat is null still
		// takes the parent's color.
		if (State == null)
		{
			color = ctx.getResources().getColor(R.color.air_plug_list_statu_warn);
		}
		else
		{
			color = super.getDevDescColor(ctx, dev);
		}

		return color;
	}
	
	@Override
	public String getDevDescText(Context ctx, DevInfo dev)
	{
		// The parent's text takes priority; the sensor status is built only when the parent
		// returns null.
		String text = super.getDevDescText(ctx, dev);
		if (text == null)
		{			
			CommDetector State = getState(dev);
			if ((State != null) && (State.stat != null))
			{
				StringBuffer stat = new StringBuffer();
				
				// The pause flag is checked first, so a paused alarm shows the paused-alarm string
				// rather than the plain alarm string.
				if (State.stat.is_pause_alarm)
				{
					if (State.stat.is_alarm)
					{
						stat.append(ctx.getString(R.string.slave_rf_alarminfo_paused));
					}
					else
					{
						stat.append(ctx.getString(R.string.guard_desp_pause));
					}
				}
				else
				{
					if (State.stat.is_alarm)
					{
						stat.append(ctx.getString(R.string.slave_rf_water_alarm));
					}
					else
					{
						stat.append(ctx.getString(R.string.guard_open));
					}
				}

				text = stat.toString();
			}
			else
			{
				text = ctx.getString(R.string.sys_connecting);
			}
		}

		return text;
	}

	@Override
	public int getLnkgType()
	{
		return 1;
	}

	@Override
	public int getLnkgModuleType()
	{
		return 1;
	}

	@Override
	public int getDevBigIconNewRid() {
		return R.drawable.dev_icon_water1;
	}

	@Override
	public int getDevIconNewRid() {
		return R.drawable.dev_icon_water;
	}

	@Override
	public int getGroupIconRid() {
		return R.drawable.group_icon_water;
	}

	@Override
	public int getGroupNameRid() {
		return R.string.rf_smart_water_sensor;
	}

	@Override
	public int getGroupTitleRid() {
		return R.string.rf_smart_water_sensor;
	}

	@Override
	public boolean isSupportGroup() {
		return true;
	}

	@Override
	public int getLauncherDrawableRes(int appType)
	{
		return R.drawable.ic_launcher_water_sensor_drawable;
	}

	private CommDetector getState(DevInfo dev)
	{
		CommDetector State = null;
		// Dereferences dev.handle, so dev must be non-null; isPowerFull and getDevDescColor call
		// this before any null check on dev.
		Slave tmp_slave = (Slave) UserManager.getObjByHandle(dev.handle,
				Config.getInstance(CLibApplication.getAppContext()).getAirPlugIsPhoneUser());
		// 12: 水浸传感器子类型
		if ((tmp_slave != null) && (tmp_slave.rfdev != null) && (tmp_slave.rfdev.dev_priv_data != null)
				&& (tmp_slave.rfdev.dev_type == RFDevStatu.D_T_QSJC))
		{
			State = (CommDetector) tmp_slave.rfdev.dev_priv_data;
		}

		return State;
	}

	@Override
	public Class<?> getHistoryActivity() {
		return WaterSensorTab.class;
	}

	@Override
	public boolean setDevOpen(DevInfo dev, boolean bOpen) {
		// Reports only whether the device is online; nothing is sent to the device.
		return dev!=null && dev.isDevOnline();
	}

	@Override
	public boolean setPower(DevInfo dev, boolean on) {
		//传感器不做开关机
		return false;
	}

}
