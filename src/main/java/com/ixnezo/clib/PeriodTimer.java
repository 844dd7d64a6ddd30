/*
 * Models a timer that runs for duration minutes from its start hour and minute on the days in the
 * inherited week mask. It tests two such timers for clashes, including parts that run past
 * midnight into the next day. checkConflict handles the day masks and splits off each
 * after-midnight part, while checkConflictSameDay compares minute ranges within one day.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.MyUtils;

public class PeriodTimer extends DevTimer
{	
	public int duration;
	public int ext_data_type;
	public int scene_id;

	public static final int CONFLICT_NONE = 0;
	public static final int CONFLICT_SAME = 1;
	public static final int CONFLICT_OVERLAP = 2;
	public static final int CONFLICT_SELFT = 3;
	public static final int PT_EXT_DT_QPCP = 1;	//普通CP定时
	public static final int PT_EXT_DT_808 = 2;		//808 定时
	public static final int PT_EXT_DT_101_OEM = 3;	//101 oem定时
	public static final int PT_EXT_DT_QP_POT = 4;	//牙签盒定时
	public static final int PT_EXT_DT_QP_PBJ = 5;	//量杯定时
	public static final int PT_EXT_DT_HX_YSH = 6;
	public static final int OFF_TIMER_DISABLE=0xffff;
	
	public PeriodTimer()
	{

	}
	
	public PeriodTimer(PeriodTimer tr)
	{
		copyData(tr);
	}
	
	/**
	 * Copies the base timer fields and duration only; ext_data_type and scene_id keep their
	 * current values.
	 */
	public void copyData(PeriodTimer tr)
	{
		id=tr.id;
		hour=tr.hour;
		minute=tr.minute;
		enable=tr.enable;
		onoff=tr.onoff;
		week=tr.week;
		duration=tr.duration;
	}
	
	public boolean isCrossDay() {
		return (hour*60+minute+duration>=24*60);
	}
	
	/**
	 * Compares ranges in minutes from midnight, and ranges that only touch count as overlap. For
	 * example, 08:00 for 60 (480-540) and 09:00 for 30 (540-570) give CONFLICT_OVERLAP, because
	 * end 540 equals start2.
	 */
	private int checkConflictSameDay(PeriodTimer tr)
	{
		int res=CONFLICT_NONE;
		
		int start=hour*60+minute;
		int end=start+duration;
		int start2=tr.hour*60+tr.minute;
		int end2=start2+tr.duration;
		if(hour==tr.hour&&minute==tr.minute)
		{
			if(duration==tr.duration)
			{
				res=CONFLICT_SAME;
			}
			else
			{
				res=CONFLICT_OVERLAP;
			}
		}else if((start>=start2&&start<=end2)||(end>=start2&&end<=end2)||(start<=start2&&end>=end2))
		{
			res=CONFLICT_OVERLAP;
		}
		
		return res;
	}

	public int check()
	{
		int res=0;
		if(duration==0)
			res=CONFLICT_SELFT;
		return res;	
	}
	
	
	public boolean checkValid()
	{
		boolean res=true;
		if(duration<=0 || duration == OFF_TIMER_DISABLE)
			res=false;
		return res;
	}	
	
	public int checkConflict(PeriodTimer tr)
	{
		int res=CONFLICT_NONE;
		int week1=week;
		// Shifts each day bit up by one and wraps bit 0x40 back to bit 0, so week2 marks the days
		// after this timer's days; week3 does the same for tr.
		int week2=((week1&0x40)!=0)?((week1<<1)|0x01):(week1<<1);
		int week3=((tr.week&0x40)!=0)?(tr.week<<1)|0x01:(tr.week<<1);
		// Timers that share a day, or that both have an empty mask, are compared within the day
		// first. A clash found here is returned as is, so CONFLICT_SAME can only come from this
		// step.
		if((week1&tr.week)!=0||(week1==0&&tr.week==0))
		{
			res=checkConflictSameDay(tr);
			if(res!=CONFLICT_NONE)
				return res;
		}	
		
		if(((week2&tr.week)!=0)&&isCrossDay())
		{
			PeriodTimer crossDayTr=new PeriodTimer();
			crossDayTr.hour=0;
			crossDayTr.minute=0;
			// This is the part after midnight. For example, 23:00 for 120 minutes gives
			// 1380+120-1440=60 and is tested as 00:00 for 60. The next block does the same for tr
			// against this timer.
			crossDayTr.duration=hour*60+minute+duration-24*60;	
			res=crossDayTr.checkConflictSameDay(tr);
			if(res!=CONFLICT_NONE)
				return CONFLICT_OVERLAP;				
		}
		
		if(((week3&week)!=0)&&tr.isCrossDay())
		{
			PeriodTimer crossDayTr=new PeriodTimer();
			crossDayTr.hour=0;
			crossDayTr.minute=0;
			crossDayTr.duration=tr.hour*60+tr.minute+tr.duration-24*60;	
			res=crossDayTr.checkConflictSameDay(this);
			if(res!=CONFLICT_NONE)
				return CONFLICT_OVERLAP;				
		}			
		
		return res;
	}

	@Override
	public int del(int dev_handle) {
		return -1;
	}

	@Override
	public int modify(int dev_handle) {
		return -1;
	}
	
	public int getOffHour()
	{
		// When onoff is set, the end is start plus duration. For example, 22:50 plus 90 gives hour
		// (22+140/60)%24=0 and minute 140%60=20, which is 00:20. Otherwise the start time is
		// returned.
		return !onoff?hour:((hour+(duration+minute)/60)%24);
	}
	
	public int getOffMin()
	{
		return !onoff?minute:((minute+duration)%60);
	}
	
	public String getOffTimeDesc()
	{		
		return MyUtils.formatTxt("%02d:%02d", getOffHour(),getOffMin());
	}

	public String getOnTimeDesc() {
		return MyUtils.formatTxt("%02d:%02d", hour, minute);
	}

	@Override
	public String getTimerDesc(Context context) {
		return MyUtils.formatTxt("%02d:%02d - %02d:%02d", hour, minute,getOffHour(), getOffMin());		
	}

	public String getPeriodEditOnDesc(Context context)
	{
		return  "";
	}
	
	public String getPeriodEditOffDesc(Context cotnxt)
	{
		return  "";
	}

}
