/*
 * Joins two scene arguments as "first(svn:second)"; for example, 1.2 and 345 give "1.2(svn:345)".
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

public class SvnFormat implements IFormat
{
    private static IFormat sInstance = new SvnFormat();

    public static IFormat obtain()
    {
        return sInstance;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {
        String str = "null";

        // Any count other than exactly two leaves the text "null".
        if (scene != null && scene.length == 2)
        {
            str = scene[0].toString();
            /* 第二个参数存在 */
            str += "(svn:" + scene[1].toString() + ")";
        }

        return str;
    }
}
