/*
 * Reads vendor_id from a DevInfo passed as value, unlike the formats that read scene; scene is
 * ignored here.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

import com.ixnezo.clib.DevInfo;

public class VenderIdFormat implements IFormat
{


    private static IFormat sInstance = new VenderIdFormat();

    public static IFormat obtain()
    {
        return sInstance;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {
        String str = "";

        // A value that is not a DevInfo, or a null vendor_id, gives empty text.
        if (value != null && value instanceof DevInfo)
        {

            str = ((DevInfo) value).vendor_id != null ? ((DevInfo) value).vendor_id : "";
        }

        return str;
    }
}
