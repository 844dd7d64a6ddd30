/*
 * Models one device timer as a start time of day, a week-day bitmask and a duration in minutes,
 * from which the end time, the cross-midnight test and the display strings are derived. The type
 * chosen at construction sets the default start, duration and enable flag. Subclasses override the
 * no-op temperature and mode hooks and generateTimer. An optional extInfo of type CommTimerExtZykt
 * carries an air conditioner mode and temperature, and both the copy constructor and clone
 * deep-copy it. modify and del hand the timer, or its id, to CLib with a caller-supplied handle
 * and control id.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Timer with a start time (hour, min), a week-day bitmask and a duration in minutes. A clone keeps
 * the subclass and its fields, and ordering uses only the start time of day.
 */
public class CommTimer implements Cloneable, Comparable<CommTimer> {
	/**
	 * Byte type codes; 1 to 3 share their values with TYPE_ON, TYPE_OFF and TYPE_PERIOD_ONOFF
	 * below.
	 */
	public static final byte UT_TYPE_ON = 0X1;
	public static final byte UT_TYPE_OFF = 0X02;
	public static final byte UT_TYPE_PERIOD_ONOFF = 0X3;
	public static final byte UT_TYPE_ADVANCE_TIMER = 0X4;
	public static final byte UT_TYPE_ON_ADVANCE_TIMER = 0X5;


	public static final int TYPE_ON = 1;
	public static final int TYPE_OFF = 2;
	public static final int TYPE_PERIOD_ONOFF = 3;
	public static final int TYPE_PERIOD_CONSTANT_TEMP = 4;
	public static final int TYPE_PERIOD_TEMP_CURVE = 5;

	public byte id;

	public byte min;

	public byte hour;

	/**
	 * Bit 0 is Sunday through bit 6 Saturday, as getRepeatDescV2 reads it; 0 means no day.
	 */
	public byte week;

	public byte type;

	public boolean enable;
	
	public Object extInfo;
	
	/**
	 * Length in minutes that getOffHour, getOffMin and isCrossDay add to the start time.
	 */
	public short duration;

    public CommTimer(){
    }


	/**
	 * TYPE_OFF starts one hour from now with duration 0 and enable left false. TYPE_ON starts now,
	 * enabled, with duration 0. Any other type starts now, enabled, for 60 minutes.
	 */
	public CommTimer(int type){
		this.type = (byte) type;
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		if(type == TYPE_OFF)
		{
			duration = 0;
			// Adding through Calendar rolls past midnight, so 23:15 becomes 00:15 rather than hour
			// 24.
			cal.add(Calendar.HOUR_OF_DAY,1);
			hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
			min = (byte) cal.get(Calendar.MINUTE);
		}else if(type == TYPE_ON){
			duration = 0;
			hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
			min = (byte) cal.get(Calendar.MINUTE);
			enable=true;
		}else{
			hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
			min = (byte) cal.get(Calendar.MINUTE);
			enable=true;
			duration=60;
		}
	}
	
	/**
	 * Copies only CommTimer fields, so subclass fields are not carried over; an extInfo of any
	 * other type is left null.
	 */
	public CommTimer(CommTimer timer){
		this.id = timer.id;
		this.enable = timer.enable;
		this.type = timer.type;
		this.hour = timer.hour;
		this.min = timer.min;
		this.week = timer.week;
		this.duration = timer.duration;
		if (null != timer.extInfo)
		{
			if (timer.extInfo instanceof CommTimerExtZykt)
			{
				this.extInfo = new CommTimerExtZykt((CommTimerExtZykt)timer.extInfo);
			}
		}
	}
	
	
	public CommTimer generateTimer()
	{
		return new CommTimer();
	}

	/**
	 * Carries whole hours from min plus duration into hour and wraps at 24; for 23:50 with
	 * duration 20, extHour is 70/60 = 1 and the result is (23+1)%24 = 0.
	 */
	public int getOffHour(){
		int extHour = (duration+min)/60;
		return (hour + extHour)%24;
	}

	/**
	 * With the same example this gives (50+20)%60 = 10, so the end shows as 00:10.
	 */
	public int getOffMin(){
		return (min+duration)%60;
	}
	
	
	public int getCurTempVal()
	{
		return 0;
	}
	
	public int getMinTempVal()
	{
		return 0;
	}
	
	public int getMaxTempVal()
	{
		return 0;
	}
	
	public void setCurTempVal(int val)
	{
		
	}
	
	public void setTimerMode(byte mode)
	{
		
	}
	
	public byte getTimerMode()
	{
		return 0;
	}
	
	/**
	 * True when the end reaches or passes midnight; 23:00 with duration 60 gives 1440 >= 1440, so
	 * it counts as crossing.
	 */
	public boolean isCrossDay()
	{
		return (hour*60+min+duration)>=(24*60);
	}

	public String getOffTimeDesc(Context ctx){
		return MyUtils.formatTxt("%02d:%02d", getOffHour(),getOffMin());
	}

	public String getTimerDesc(Context ctx){
		return MyUtils.formatTxt("%02d:%02d", hour,min);
	}

	public String getRepeatDesc(Context ctx){
		return  TimeUtils.getWeek(week, ctx);
	}
	
	/**
	 * Collapses four common masks to single labels: 0x7F every day, 0x3E for bits 1 to 5 (Monday
	 * to Friday), and 0x41 for bits 0 and 6 (Sunday and Saturday). Any other nonzero mask lists
	 * day names after the week label.
	 */
	public String getRepeatDescV2(Context ctx)
	{
		String[] weekday = new String[7];
		weekday[0] = ctx.getString(R.string.week_sun);
		weekday[1] = ctx.getString(R.string.week_mon);
		weekday[2] = ctx.getString(R.string.week_tues);
		weekday[3] = ctx.getString(R.string.week_wedn);
		weekday[4] = ctx.getString(R.string.week_thur);
		weekday[5] = ctx.getString(R.string.week_fri);
		weekday[6] = ctx.getString(R.string.week_sat);
		String dstr = "";
		if(week==0){
			dstr = ctx.getString(R.string.timer_week_no_day);
		}
		else if(week==0X7F){
			dstr = ctx.getString(R.string.timer_week_every_day);
		}
		else if(week==0x3E){
			dstr = ctx.getString(R.string.timer_week_workday);
		}
		else if(week==0x41){
			dstr = ctx.getString(R.string.timer_week_weekend);
		}
		else {
			dstr = ctx.getString(R.string.week);
			// Visits days 1 to 6, then maps i = 6 to day 0, so Sunday is listed last; mask 0x05
			// yields Tuesday and then Sunday.
			for (int i=0; i<7;i++){
				int day;
				if (i+1==7){
					day=0;
				}
				else {
					day=i+1;
				}
				if ((week & (1 << (day))) > 0)
					dstr+= weekday[day]+" ";
			}
			// Drops the trailing space added after the last day name.
			dstr=dstr.substring(0,dstr.length()-1);
		}
		return dstr;
	}
	
	/*
	 * 获得开关状态，例如：打开当前任务的开关状态
	 */
	public String getAction(Context ctx){
		// TYPE_PERIOD_ONOFF reports the same on label as TYPE_ON; any type other than these and
		// TYPE_OFF yields an empty string.
		if(type == TYPE_ON || type == TYPE_PERIOD_ONOFF){
			return ctx.getString(R.string.timer_on);
		}else if(type == TYPE_OFF){
			return ctx.getString(R.string.timer_off);
		}
		return "";
	}
	

	public String getOnDesc(Context ctx){
		return " "+ctx.getString(R.string.timer_poweron);
	}
	
	
	/**
	 * On and period timers show only the power-on label; other types append mode and temperature
	 * when extInfo holds a CommTimerExtZykt.
	 */
	public String getListTimerOnDesc(Context ctx){
		if(type == TYPE_ON || type == TYPE_PERIOD_ONOFF){
			return " "+ctx.getString(R.string.plug_power_on);
		}else{
			if (this.extInfo != null&&this.extInfo instanceof CommTimerExtZykt) {
				CommTimerExtZykt extZykt = (CommTimerExtZykt) extInfo;
				return " "+ctx.getString(R.string.plug_power_on)+" "+extZykt.getModeName(ctx)+" "+extZykt.getTempStr(ctx);
			}
			return " "+ctx.getString(R.string.timer_poweron);
		}
	}

	public String getOffDesc(Context ctx){
        return " "+ctx.getString(R.string.timer_poweroff);
	}

	public String getEditOnDesc(Context ctx){
        return getOnDesc(ctx);
	}

	public String getEditOffDesc(Context ctx){
        return getOffDesc(ctx);
	}

	@Override
	public CommTimer clone(){
		try {
			// Object.clone keeps the runtime subclass and copies its fields shallowly, so extInfo
			// is replaced next to avoid sharing it with the original.
			CommTimer copy = (CommTimer) super.clone();
			copy.extInfo = extInfo instanceof CommTimerExtZykt ? new CommTimerExtZykt((CommTimerExtZykt) extInfo) : null;
			return copy;
		} catch (CloneNotSupportedException e) {
			// This copy is a plain CommTimer, so any subclass type and fields are lost.
			return new CommTimer(this);
		}
	}

	@Override
	public int compareTo(CommTimer timer) {
		// Orders by minutes since midnight only, so timers with the same start but different days
		// or ids compare as 0.
		int m1=this.hour*60+this.min;
		int m2=timer.hour*60+timer.min;
		if (m1>m2) {
			return 1;
		}
		else if (m1==m2) {
			return 0;
		}
		else
			return -1;
	}
	/**
	 * Returns CLib's result unchanged; del sends only the id, not the timer.
	 */
	public int modify(int handle, int ctlid){
		return CLib.ClRfTimerSet(handle,this, ctlid);
	}

	public int del(int handle, int ctlid){
		return CLib.ClRfTimerDel(handle,this.id, ctlid);
	}

	/**
	 * The air conditioner's setting that an on timer carries in extInfo: its mode and
	 * temperature.
	 */
	public static class CommTimerExtZykt {
		public byte mode;
		public byte tmp;

		public CommTimerExtZykt() {
		}

		public CommTimerExtZykt(CommTimerExtZykt zykt) {
			mode = zykt.mode;
			tmp = zykt.tmp;
		}

		/**
		 * Mode names come from CommTimerExtRfwk's table, so both timer forms label modes alike.
		 */
		public String getModeName(Context ctx) {
			return ctx.getString(CommTimerExtRfwk.getStringIdByMode(mode));
		}

		public String getTempStr(Context ctx) {
			return MyUtils.getDisplayTemp(ctx, tmp) + MyUtils.getTempUintString(ctx);
		}
	}
}
