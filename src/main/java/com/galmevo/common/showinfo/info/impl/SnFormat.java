/*
 * Formats a Long first scene argument as a serial number via MyUtils.formatSnShow; a null scene or
 * any other type gives empty text.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

import com.ixnezo.utils.MyUtils;

public class SnFormat implements IFormat
{
    private static IFormat sInstance = new SnFormat();

    public static IFormat obtain()
    {
        return sInstance;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {
        return scene != null && scene[0] instanceof Long ? MyUtils.formatSnShow((long) scene[0])
                : "";
    }
}
