/*
 * Makes the base timer act on a device: del removes the entry by its id and modify sends the whole
 * object with the given handle, both returning the CLib result. clone keeps the subclass type, and
 * the on/off labels get a leading space.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

public class EPlugTimer extends DevTimer {

    public EPlugTimer()
    {
        super();
    }
    
    public EPlugTimer(EPlugTimer t)
    {
        super(t);
    }
    
    @Override
    public DevTimer clone()
    {
        return new EPlugTimer(this);
    }

    @Override
    public int del(int handle)
    {
        return CLib.ClEbTimerDel(handle, id);
    }
    
    @Override
    public int modify(int handle)
    {
        return CLib.ClEbTimerSet(handle, this);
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
}
