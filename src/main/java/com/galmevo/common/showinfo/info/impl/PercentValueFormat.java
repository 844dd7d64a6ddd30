/*
 * Shows the first scene argument, parsed as an integer and divided by 100, as a percent.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

public class PercentValueFormat implements IFormat
{
    private static IFormat sInstance = new PercentValueFormat();

    public static IFormat obtain()
    {
        return sInstance;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {

        if (scene != null)
        {

            try
            {
                // Integer division truncates, so 1234 gives "12%" and 99 gives "0%".
                return String.valueOf(Integer.valueOf(scene[0].toString()) / 100) + "%";
            }
            catch (Exception e)
            {
                // A parse failure or a null entry lands here and falls through to "0%".
                e.printStackTrace();
            }
        }
        return "0%";

    }
}
