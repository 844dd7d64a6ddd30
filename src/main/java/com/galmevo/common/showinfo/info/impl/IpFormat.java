/*
 * Turns an int from the single scene argument into IP text via MyUtils.getIpString. The argument
 * is either an Integer or an int array read at mIdx.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

import com.ixnezo.utils.MyUtils;

public class IpFormat implements IFormat
{
    private static IFormat sInstance = new IpFormat();
    /**
     * Index into an int[] scene argument; the shared instance keeps 0, so other indexes need
     * obtain(int).
     */
    private int mIdx = 0;


    public static IFormat obtain()
    {
        return sInstance;
    }


    public static IFormat obtain(int idx)
    {
        return new IpFormat(idx);
    }


    public IpFormat()
    {
    }


    public IpFormat(int idx)
    {
        mIdx = idx;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {
        String res = "";
        // Any count other than exactly one argument, or another type, gives empty text.
        if (scene != null && scene.length == 1)
        {
            if (scene[0] instanceof Integer)
            {
                res = MyUtils.getIpString((int) scene[0]);
            }
            else if (scene[0] instanceof int[])
            {
                res = MyUtils.getIpString(((int[]) scene[0])[mIdx]);
            }
        }
        return res;
    }
}
