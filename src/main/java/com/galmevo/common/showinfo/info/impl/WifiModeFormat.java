/*
 * Maps a byte mode in the first scene argument to a label from the intelcenter_wifi_mode_arr
 * string array resource.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class WifiModeFormat implements IFormat
{
    private static IFormat sInstance = new WifiModeFormat();

    public static IFormat obtain()
    {
        return sInstance;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {

        String str = "";

        if (scene != null)
        {
            // The cast needs a Byte; another boxed type throws ClassCastException.
            byte mode = (byte) scene[0];
            String[] modeArr = CLibApplication.getAppContext().getResources().getStringArray(R.array.intelcenter_wifi_mode_arr);
            // A negative or out-of-range mode gives empty text; mode 1 picks the second label.
            if (mode >= 0 && mode < modeArr.length)
            {
                str = modeArr[mode];
            }
        }
        return str;
    }
}
