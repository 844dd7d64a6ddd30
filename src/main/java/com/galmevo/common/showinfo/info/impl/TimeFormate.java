/*
 * Turns an Integer first scene argument into duration text via TimeUtils.durationFormatSecond with
 * the application context; a null scene or another type gives empty text.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

import com.ixnezo.utils.TimeUtils;
import com.galmevo.airplug.CLibApplication;

public class TimeFormate implements IFormat
{
    private static IFormat sInstance = new TimeFormate();

    public static IFormat obtain()
    {
        return sInstance;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {
        return scene != null && scene[0] instanceof Integer ? TimeUtils.durationFormatSecond(CLibApplication.getAppContext(), (int) scene[0]) : "";
    }
}
