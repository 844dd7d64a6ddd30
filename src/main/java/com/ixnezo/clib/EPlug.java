/*
 * Holds the reported state of one switchable plug (on/off, supported features, timer lists, LED
 * and message settings) and implements TimerApi on it. is_support_period_timer sets the timer
 * mode: it picks period_timers or timers in getTimers, the styles offered, and which class
 * generateTimer and generatePeriodTimer build. The next_on_* and next_off_* fields, gated by
 * on_effect and off_effect, feed the text methods describing the next scheduled change, which only
 * ever report the action opposite to the current state.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.R;
import com.galmevo.common.TimerEditActivity;

public class EPlug implements TimerApi {
    /**
     * Event codes span 1800 to 1899; the work and timer setting results take 1801 to 1804.
     */
    public static final short EBE_BEGIN = 1800;
    public static final short EBE_SET_WORK_OK = EBE_BEGIN + 1;
    public static final short EBE_SET_WORK_FAULT = EBE_BEGIN + 2;
    public static final short EBE_SET_TIMER_OK = EBE_BEGIN + 3;
    public static final short EBE_SET_TIMER_FAULT = EBE_BEGIN + 4;
    public static final short EBE_END = EBE_BEGIN + 99;

    public boolean is_support_period_timer;
    public boolean is_support_ctrl_led;
    public boolean is_support_ctrl_led2;
    public boolean is_support_msg_config;
    public boolean is_support_reboot_action;
    public byte reboot_action_type;
    public static final byte EPLUG_POWER_OFF_KEEP = 1;
    public static final byte EPLUG_POWER_OFF_RECOVER = 2;

    public int timer_count;
    public EPlugTimer[] timers;
    public CommElecInfo elec_info;
    public boolean on_off;
    public boolean off_effect;
    public boolean on_effect;
    public boolean on_off_valid;
    
    public int next_off_hour;
    public int next_off_min;
    public int next_off_day;
    
    public int next_on_hour;
    public int next_on_min;
    public int next_on_day;

    
    /**
     * Runs the on or off label through the task prefix format, then appends the time: day 0 gives
     * just "08:30 ", day 1 puts the tomorrow label first, and day 3 puts "3" plus the days-later
     * label first; the result ends with a space.
     */
    private String setStr(int day, int hour, int min, boolean on, Context mContext)
    {
        String str = "";
        if(on == true)
        {
            str = mContext.getString(R.string.eplug_power_on);
        }
        else
        {
            str = mContext.getString(R.string.eplug_power_off);
        }
        str = String.format(mContext.getString(R.string.e_plug_task_pre_format), str);

        if(day == 0)
        {
            str += String.format("%02d:%02d ", hour, min);
        }
        else if(day == 1)
        {
            str += mContext.getString(R.string.e_plug_task_tomorrow) + String.format("%02d:%02d ", hour, min);
        }
        else
        {
            str += day + mContext.getString(R.string.e_plug_task_day_later) + String.format("%02d:%02d ", hour, min);
        }
        
        return str;
    }
    
    public String getNextTimeStr(Context mContext)
    {
        String str = "";
        // A plug that is on reports its next off time and one that is off its next on time. If the
        // matching flag is false, for example on_off true with only on_effect set, the result
        // stays an empty string rather than the no-task text.
        if(off_effect == false && on_effect == false)
        {
            str = mContext.getString(R.string.e_plug_no_task);
        }
        else if(on_off == true && off_effect == true)
        {
            str = setStr(next_off_day, next_off_hour, next_off_min, false, mContext);
        }
        else if(on_off == false && on_effect == true)
        {
            str = setStr(next_on_day, next_on_hour, next_on_min, true, mContext);
        }
        
        return str;
    }
    
    @Override
    public String getTimerNextAction(Context context, DevInfo dev)
    {
        String str = "";
        String mOn;
        String dayStr;
        
        // A null dev yields an empty string; otherwise dev is unused and the plug's own on_off
        // picks the branch.
        if(dev == null)
        {
            return str;
        }
        
        if(on_off == true && off_effect == true)
        {
            mOn = String.format("%02d:%02d", next_off_hour, next_off_min);
            if(next_off_day == 0)
            {
                dayStr = "";
            }
            else if(next_off_day == 1)
            {
                dayStr = context.getString(R.string.e_plug_task_tomorrow);
            }
            else
            {
                // Unlike setStr, days after tomorrow are shown as a weekday name from
                // TimeUtils.getWeekDay instead of a day count.
                dayStr = TimeUtils.getWeekDay(context, next_off_day);
            }
            str = context.getString(R.string.state_off);
            
        }
        else if(on_off == false && on_effect == true)
        {
            mOn = String.format("%02d:%02d", next_on_hour, next_on_min);
            if(next_on_day == 0)
            {
                dayStr = "";
            }
            else if(next_on_day == 1)
            {
                dayStr = context.getString(R.string.e_plug_task_tomorrow);
            }
            else
            {
                dayStr = TimeUtils.getWeekDay(context, next_on_day);
            }
            str = context.getString(R.string.state_on);
        }
        else
        {
            return str;
        }
        
        // 中文环境下不加空格
        if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)){
            // Order is day, time, then action label, e.g. the tomorrow label, "07:00" and the on
            // label run together; other languages separate the three parts with two spaces.
            str = dayStr + mOn + str;
        }else{
            str = dayStr + "  " + mOn + "  " + str;
        }
        
        return str;
    }
    
    /**
     * Builds the same text as the overload above, but the caller supplies the on/off state in
     * place of on_off and there is no device check.
     */
    public String getTimerNextAction(Context context, boolean onoff)
    {
        String str = "";
        String mOn;
        String dayStr;
        
        if(onoff == true && off_effect == true)
        {
            mOn = String.format("%02d:%02d", next_off_hour, next_off_min);
            if(next_off_day == 0)
            {
                dayStr = "";
            }
            else if(next_off_day == 1)
            {
                dayStr = context.getString(R.string.e_plug_task_tomorrow);
            }
            else
            {
                dayStr = TimeUtils.getWeekDay(context, next_off_day);
            }
            str = context.getString(R.string.state_off);
            
        }
        else if(onoff == false && on_effect == true)
        {
            mOn = String.format("%02d:%02d", next_on_hour, next_on_min);
            if(next_on_day == 0)
            {
                dayStr = "";
            }
            else if(next_on_day == 1)
            {
                dayStr = context.getString(R.string.e_plug_task_tomorrow);
            }
            else
            {
                dayStr = TimeUtils.getWeekDay(context, next_on_day);
            }
            str = context.getString(R.string.state_on);
        }
        else
        {
            return str;
        }
        if(LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)){
            str = dayStr + mOn + str;
        }else{
            str = dayStr + "  " + mOn + "  " + str;
        }
        
        return str;
    }

    @Override
    public DevTimer[] getTimers() {
        // period_timers is an EplugPeriodTimer array, returned as DevTimer[] through array
        // covariance.
        return is_support_period_timer ? period_timers : timers;
    }

    @Override
    public int[] getSupportTimerSytle() {
 
        // Style 1 is offered only when period timers are supported; style 0 is offered in every
        // case.
        return isPeriodTimer() ? new int[]{0, 1} 
                            : new int[]{0};
    }

    @Override
    public int refreshTimer(int handle) {
        // Does nothing and reports 0.
        return 0;
    }

    @Override
    public DevTimer generateTimer() {
        return isPeriodTimer() ? new EplugPeriodTimer() : new EPlugTimer();
    }

    @Override
    public void gotoTimerEditPage(Activity activity, int handle, int id, int style) {
        // Handle, id and style travel as extras under those keys; the edit page's result comes
        // back to the calling activity with request code 255.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("handle", handle);
        bundle.putInt("id", id);
        bundle.putInt("style", style);
        intent.putExtras(bundle);
        intent.setClass(activity,TimerEditActivity.class);
        activity.startActivityForResult(intent, 255);
    }

    @Override
    public boolean isPeriodTimer() {
        return is_support_period_timer;
    }

    @Override
    public PeriodTimer generatePeriodTimer() {
        return isPeriodTimer() ? new EplugPeriodTimer() : null;
    }

    @Override
    public PeriodTimer[] getPeriodTimers() {
        return is_support_period_timer ? period_timers : null;
    }
    
    public EplugPeriodTimer[] period_timers;
    
    
    public static final byte EPLUG_LED_STYLE_GREEN = 0;
    public static final byte EPLUG_LED_STYLE_RED = 1;
    public byte led_color_mode;
    
    public static final byte EPLUG_LED_STAUT_OFF = 0;
    public static final byte EPLUG_LED_STAUT_ON = 1;
    public static final byte EPLUG_LED_STAUT_SMART = 2;
    public byte led_onoff;
    
    public byte led2_onoff;
    public static final byte EPLUG_LED2_STAUT_ON = 1;
    public static final byte EPLUG_LED2_STAUT_SMART = 2;
    public AirPlugMsgConfig msg_config;
    

    @Override
    public boolean equals(Object e) {
        if(e == null)
        {
            return false;
        }
        if(!(e instanceof EPlug))
        {
            return false;
        }
        EPlug  ep = (EPlug) e;
        if(this == ep)
        {
            return true;
        }
        // Equality depends only on on_off, so two plugs with different timers or settings are
        // equal when both are on or both are off.
        return on_off == ep.on_off;
    }

    @Override
    public boolean isLedTimer() {
        return false;
    }
    
}
