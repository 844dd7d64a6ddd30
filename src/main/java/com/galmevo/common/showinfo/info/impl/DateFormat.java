/*
 * Turns an Integer first scene argument into date-time text via Timer.getTime, using one shared
 * instance.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

import com.ixnezo.clib.Timer;

public class DateFormat implements IFormat
{
    private static IFormat sInstance = new DateFormat();

    public static IFormat obtain()
    {
        return sInstance;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {
        String retStr = "";
        if (scene != null && scene[0] instanceof Integer)
        {
            int time = (int) scene[0];
            // Zero means no time and gives empty text rather than a formatted date.
            retStr = time != 0 ? Timer.getTime(time, "yyyy-MM-dd HH:mm") : "";
        }
        return retStr;
    }
}
