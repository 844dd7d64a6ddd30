/*
 * Turns an Integer first scene argument into version text via MyUtils.getVersionString; a null
 * scene or another type gives empty text.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

import com.ixnezo.utils.MyUtils;

public class VersionFormat implements IFormat
{


    private static IFormat sInstance = new VersionFormat();

    public static IFormat obtain()
    {
        return sInstance;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {
        String str = "";

        if (scene != null && scene[0] instanceof Integer)
        {
            str = MyUtils.getVersionString((int) scene[0]);
        }

        return str;
    }
}
