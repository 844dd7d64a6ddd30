/*
 * Period timer for plugs that sends del and modify to the CLib period-timer calls, using the id or
 * the whole object with the handle and returning their result. Its list and edit texts come from
 * the on and off time descriptions of PeriodTimer. New instances default to the on action, and
 * clone returns the same subclass.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class EplugPeriodTimer extends PeriodTimer {

    public EplugPeriodTimer()
    {
        super();
        onoff = true;   // 默认是定时开
    }
    
    public EplugPeriodTimer(EplugPeriodTimer t)
    {
        // Unlike the no-argument constructor, this does not set onoff to true; its values come
        // only from super(t).
        super(t);
    }
    
    @Override
    public EplugPeriodTimer clone()
    {
        return new EplugPeriodTimer(this);
    }

    @Override
    public int del(int handle)
    {
        return CLib.ClEbPeriodTimerDel(handle, id);
    }
    
    @Override
    public int modify(int handle)
    {
        return CLib.ClEbPeriodTimerSet(handle, this);
    }
    
    @Override
    public String getOnDesc(Context context)
    {
        return " " + context.getString(R.string.state_on);
    }
    
    @Override
    public String getOffDesc(Context context)
    {
        return " " + context.getString(R.string.state_off);
    }

    @Override
    public String getTimerDesc(Context context) {
        return getOnTimeDesc();
    }
    
    @Override
    public String getPeriodEditOnDesc(Context context)
    {
        return " " + context.getString(R.string.eplug_on_time);
    }
    
    @Override
    public String getPeriodEditOffDesc(Context context)
    {
        return " " + context.getString(R.string.eplug_off_time);
    }
    
    @Override
    public String getEditOnDesc(Context context)
    {
        return getOnTimeDesc();
    }
    
    @Override
    public String getEditOffDesc(Context context)
    {
        return getOffTimeDesc();
    }
}
