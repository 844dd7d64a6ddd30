/*
 * Holds a UDP-controlled device's status in public fields, each paired with a support flag, and
 * serves it through the timer and electricity interfaces. When device_info holds a LedeLampInfo,
 * every timer query and factory call goes to it. Otherwise is_support_period_timer picks between
 * timer_info's period and plain lists, and between UdpPeriodTimer and UdpTimer. Electricity
 * getters return null unless is_suppport_elec_stat is set. Refresh and setter calls forward the
 * handle to CLib and return its result, and the goto methods open editor or monthly pages with the
 * handle in the intent extras.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SmartSocketAddTimerActivity;
import com.galmevo.eplug.JnbInterElecMonthActivity;
import com.galmevo.eplug.saudi.SaudiEplugTimerEditActivity;

public class CommUdpInfo implements TimerApi, ElecApi {

    /*  ================= control  module =========================== */
    public Object   device_info;
    
    public int      current_power;  //当前功率，单位 瓦
    public int      cur_milli_power;  //当前功率，单位毫瓦
    public int      sub_type;
    public int      ext_type;
    
    public boolean      enable;

    public boolean 		repeat_onoff;//联动开关


    public byte      child_lock_value; //童锁状态  0 : oFF     1: ON      2 : 延时关闭
    public boolean  is_support_public_child_lock; //是否支持童锁

    public byte      temp_humidity;// 数字温湿度插座的当前湿度
    public byte      room_temp;
    public byte      room_temp_dot;
    public boolean  is_support_public_temp_alarm; //是否支持数字温度触发报警
    public boolean  is_support_public_utc_temp_ac_ctrl;   // 是否支持utc格式的一键温控空调开关
    public boolean          smart_on;
    public boolean  is_support_public_smart_on;
    public ShortcutPower shortcuts_onoff;
    public boolean  is_support_public_shortcuts_onoff;

    public AcTempCurve temp_curve[];
    public int      temp_curve_len;
    public AcTempCtrl tac;
    public boolean has_utc_temp_ctrl_data;
    public boolean has_utc_temp_curve_data;
    public boolean is_support_utc_temp_curve;



    /*  =================smart socket module ========================== */
	public boolean    temp_alarm_onoff;
	public byte       temp_alarm_max;
	public byte       temp_alarm_min;
	
	public Line24Hour humi_line;
	public Line24Hour room_temp_line;
	
	
	/*  =================elec para  module =========================== */
	
	public ElecStatInfo      elec_stat_info;
	public ElecDaysStatInfo  elec_days_info;
	public ElectItemInfo     total_elec;    //总耗电
	public ElectItemInfo     period_elec;  //周期内耗电
	public ElectItemInfo     last_on_elec; //上次开机产生的耗电量


	/*  =================system para  module =========================== */
	public CommTimerInfo    comm_timer;
	/**
	 * Source for getTimers, getPeriodTimers and getTimerNextAction; when it is null, they return
	 * null or an empty string.
	 */
	public TimerInfo        timer_info;

	public boolean        support_lanusers_manage;
	public boolean		  flag_stat_update_ok;
	public boolean        has_recv_flag_pkt;
	public LanUserManage     lum_info;

	public CommWanConfig   wan_config;
	public CommApConfig    ap_config;
	public CommDhcpConfig  dhcp_Config;

	public boolean          is_support_ap_config;   //wifi外置ap配置参数
	public boolean 	        is_support_wan_config;  //是否能配置wan口参数
	public boolean 			is_support_dhcp_server; //是否支持Dhcp server

	public boolean is_suppport_elec_stat;   //是否支持电量统计
	public byte dev_wifi_state;
	public boolean  is_support_dev_wifi_state;
	public DevErrInfo dev_err_info;
	public boolean  is_support_dev_err_info; //是否支持设备故障记录
	public boolean is_stat_info_valid;
	public boolean is_system_info_valid;

	// wifi settings para
	public boolean is_support_dev_set_wifi_param;

    // ac 工作模式
	public boolean  is_support_ac_mode;
	public byte ac_mode;

	// 开机默认温度
	public boolean is_support_boot_temp;
	public byte boot_temp;

	// ap 控制模式
	public boolean is_support_ap_mode;
	public byte ap_mode;

	public CommApItemList ap_list;
	public boolean is_support_ap_list;
	
	public short elec_ajust_value; //电量校准值
	public boolean is_support_elec_ajust;

	public short env_room_temp_high;
	public short env_room_temp_low;

	public boolean is_support_room_temp_ajust;//是否支持调节温度
	public short env_temp_ajust_value;

	public CommApTemplateList ap_templet;
	public boolean is_support_ap_templet; //AC模板 管理功能

	public boolean is_support_repeat;//是否支持联动

	//支持 AC默认开机温度， 一键控制开关，环境温控开关
	public boolean is_support_ap_control_by_ac;
	//AC默认控制空调
	public byte ap_control_by_ac;




	/**
	 * Switches timer handling to period timers whenever device_info is not a LedeLampInfo.
	 */
	public boolean is_support_period_timer;    //是否支持星期定时

	/*  =================Error information module =========================== */
	public boolean is_support_dev_restory_factory;
	public DevConfigBackupInfo dev_conf_backup;

	public boolean is_support_dev_history;
	public CommDevHistoryInfo dev_history;

	/*  =================rcu module =========================== */
	public boolean is_support_rc;
	
	public int          is_lan_connect;
	public int			is_all_data_update;
	
	
	/* ==============supproted protocol ===================== */
	public boolean      is_support_la;
	public boolean      is_support_custom_la;
	public boolean      is_support_new_doname;  //是否支持化繁为简域名
	public boolean      is_support_upgrade_allow; //是否允许固件升级
	public boolean      is_support_upgrade_self; //是否支持一键升级
	
	
	/**
	 * Both helpers pass a fixed control id of 1, unlike CommTimer.modify and del, which take it
	 * from the caller.
	 */
	public static int ClCommTimerDel( int hand, byte id ){
		return CLib.ClRfTimerDel( hand, id, 1);
	}
	
	public static int ClCommTimerSet( int hand, CommTimer timer ){
		return CLib.ClRfTimerSet( hand, timer, 1);
	}

	@Override
	public PeriodTimer[] getPeriodTimers() {
		// Period timers are exposed only when supported; a plain-timer device gets null here even
		// when timer_info is present.
		if ((device_info != null) && (device_info instanceof LedeLampInfo))
		{
			return ((LedeLampInfo)device_info).getPeriodTimers();
		}
		else if (timer_info != null && is_support_period_timer)
		{
			return timer_info.period_timers;
		}
		else
		{
			return null;
		}
	}

	@Override
	public DevTimer[] getTimers() {
		// With period support, the period list is returned in place of the plain one, so callers
		// see a single list either way.
		if ((device_info != null) && (device_info instanceof LedeLampInfo))
		{
			return ((LedeLampInfo)device_info).getTimers();
		}
		else if(timer_info != null)
		{
			if (is_support_period_timer)
			{
				return timer_info.period_timers;
			}
			else
			{
				return timer_info.timers;
			}
		}
		else
		{
			return null;
		}
	}



	@Override
	public boolean  isPeriodTimer()
	{
		if ((device_info != null) && (device_info instanceof LedeLampInfo))
		{
			return ((LedeLampInfo)device_info).isPeriodTimer();
		}
		else
		{
			return is_support_period_timer;
		}
	}

	@Override
	public boolean  isLedTimer()
	{
		if ((device_info != null) && (device_info instanceof LedeLampInfo))
		{
			return ((LedeLampInfo)device_info).isLedTimer();
		}
		else
		{
			return false;
		}
	}

	@Override
	public int refreshTimer(int hand) {
		return CLib.ClCommUdpRefreshTimer(hand);
	}

	@Override
	public int getCurPower() {
		// Prefers the milliwatt reading; when it is 0, the watt reading is scaled instead, so
		// current_power 15 gives 15000.
		return cur_milli_power != 0 ? cur_milli_power : (this.current_power * 1000);
	}

	@Override
	public int getElecValueByMonth(int timeslot, int month) {
		// A month above 12 yields 0; otherwise month indexes the arrays directly. Timeslot 1 reads
		// peak, 2 reads valley and any other value reads normal, so timeslot 2 with month 3
		// returns month_valley[3].
		if(month>12)
			return 0;
		else{
			if(timeslot==1)
				return elec_stat_info.month_peak[month];
			else if(timeslot==2)
				return elec_stat_info.month_valley[month];
			else
				return elec_stat_info.month_normal[month];
		}
	}

	@Override
	public ElecStatInfo getElecStatInfo() {
		return is_suppport_elec_stat ? elec_stat_info : null;
	}

	@Override
	public ElecDaysStatInfo getElecDaysInfo() {
		// Also requires the day data to exist and be marked valid, which is the same test
		// gotoElecMonthPage uses.
		return is_suppport_elec_stat && elec_days_info != null && elec_days_info.is_info_valid ? elec_days_info : null;
	}

	@Override
	public ElectItemInfo getTotalElec(){
		return is_suppport_elec_stat ?  total_elec : null;
	}

	@Override
	public ElectItemInfo getPeriodElec(){
		return is_suppport_elec_stat ?  period_elec : null;
	}

	@Override
	public ElectItemInfo getLastOnElec(){
		return is_suppport_elec_stat ?  last_on_elec : null;
	}

	@Override
	public DevTimer generateTimer() {
		if((device_info != null) && (device_info instanceof LedeLampInfo))
		{
			return ((LedeLampInfo)device_info).generateTimer();
		}
		else
		{
			// isPeriodTimer checks device_info again, but on this branch it can only return
			// is_support_period_timer.
			if (isPeriodTimer()) {
				return new UdpPeriodTimer();
			}
			else {
				return new UdpTimer();
			}
		}
	}

	@Override
	public PeriodTimer generatePeriodTimer() {
		if((device_info != null) && (device_info instanceof LedeLampInfo))
		{
			return ((LedeLampInfo)device_info).generatePeriodTimer();
		}
		else
		{
			if (isPeriodTimer()) {
				return new UdpPeriodTimer();
			}
		}
		// Without a lamp delegate or period support, no period timer can be made, so null is
		// returned.
		return null;
	}

	@Override
	public String getTimerNextAction(Context ctx, DevInfo info) {
		String ret = "";
		// Returns an empty string when there is no timer data, no device info, or no device type
		// handler for that info.
		if (timer_info == null || info == null)
		{
			return ret;
		}

		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(info);
		if (dev == null)
		{
			return ret;
		}

		int powerStat =  dev.getPowerStat(info);
		// Power state 0 with off_effect shows the next off time, and state 1 with on_effect shows
		// the next on time; any other combination gives an empty string.
		if(powerStat == 0 && timer_info.off_effect){
			String time = String.format("%02d:%02d", Integer.valueOf(timer_info.next_off_hour), Integer.valueOf(timer_info.next_off_min));
			String date_str = "";
			// Day 0 adds no prefix, day 1 adds the tomorrow label, and any other value adds a
			// weekday name from TimeUtils; day 1 at 07:05 reads as the tomorrow label, then 07:05,
			// then the power-off label.
			if(timer_info.next_off_day==0){
				date_str = "";
			}else if(timer_info.next_off_day==1){
				date_str = ctx.getString(R.string.e_plug_task_tomorrow);
			}else{
				date_str = TimeUtils.getWeekDay(ctx, timer_info.next_off_day);
			}
			ret = date_str+time+ctx.getString(R.string.timer_poweroff);
		}else if(powerStat == 1 && timer_info.on_effect ){
			String time = String.format("%02d:%02d", Integer.valueOf(timer_info.next_on_hour), Integer.valueOf(timer_info.next_on_min));
			String date_str = "";
			if(timer_info.next_on_day==0){
				date_str = "";
			}else if(timer_info.next_on_day==1){
				date_str = ctx.getString(R.string.e_plug_task_tomorrow);
			}else{
				date_str = TimeUtils.getWeekDay(ctx, timer_info.next_on_day);
			}
			ret = date_str+time+ctx.getString(R.string.timer_poweron);

		}else{
			ret = "";
		}

		return ret;
	}

	@Override
	public void gotoTimerEditPage(Activity act,int handle,int sn, int operate)
	{
		Intent it;
		// Both editors receive the same three extras, with operate sent under the style key.
		Bundle bd=new Bundle();
		bd.putInt("handle",handle);
		bd.putInt("id",sn);//在多项开启时sn作为period_timers下标
		bd.putInt("style", operate);
		it=new Intent();
		it.putExtras(bd);
		// Period timers open the period timer editor (style 1 on only, 2 off only, 3 on then off).
		// The result comes back under request code 255.
		if(isPeriodTimer()){
			it.setClass(act, SaudiEplugTimerEditActivity.class);
		}
		else{
			it.setClass(act, SmartSocketAddTimerActivity.class);
		}
		act.startActivityForResult(it, 255);
	}

	@Override
	public void gotoElecMonthPage(Activity act, int UdpHandle, int year,int month) {
		// Opens the page only when statistics are supported and day statistics are present and
		// valid. Otherwise the call does nothing.
		if (is_suppport_elec_stat && elec_days_info != null && elec_days_info.is_info_valid)
		{
			// Starts the page without asking for a result, unlike gotoTimerEditPage.
			Intent it=new Intent();
			Bundle bd = new Bundle();
			bd.putInt("handle", UdpHandle);
			bd.putInt("month", month);
			bd.putInt("year", year);
			it.putExtras(bd);
			it.setClass(act, JnbInterElecMonthActivity.class);
			act.startActivity(it);
		}
	}

	@Override
	public int[] getSupportTimerSytle() {
		// Builds a new array on each call, so changing the returned array affects no other caller.
		return new int[]{0, 1};
	}

	public int refreshData(int hand) {
		// Requests a refresh of all device info, not only timers or electricity.
		return CLib.ClCommUdpRefreshDevAllInfo(hand);
	}

	@Override
	public int refreshElecInfo(int hand) {
		return CLib.ClCommUdpRefreshElecInfo(hand);
	}

	@Override
	public int setFlatPrice(int hand, int value) {
		return CLib.ClCommUdpSetFlatPrice(hand, value);
	}

	@Override
	public int setValleyTime(int hand, int start, int offset) {
		return CLib.ClCommUdpSetValleyTimer(hand, start, offset);
	}


	@Override
	public int setValleyPrice(int hand, int value) {
		return CLib.ClCommUdpSetValleyPrice(hand, value);
	}



	@Override
	public int setPeakPrice(int hand, int value) {
		return CLib.ClCommUdpSetPeakPrice(hand, value);
	}


	@Override
	public int setPeakTime(int hand, int start, int offset) {
		return CLib.ClCommUdpSetPeakTime(hand, start, offset);
	}


	@Override
	public int clearElecInfo(int hand, int category) {
		return CLib.ClCommUdpClearElecStatInfo(hand, category);
	}
}
