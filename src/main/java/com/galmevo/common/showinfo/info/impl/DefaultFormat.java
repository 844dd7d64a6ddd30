/*
 * Shows the first scene argument as text through one shared instance.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

public class DefaultFormat implements IFormat
{
    private static IFormat instance = new DefaultFormat();

    public static IFormat obtain()
    {
        return instance;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {
        // A null scene array gives "null", which is also what String.valueOf returns for a null
        // first entry.
        return scene == null ? "null" : String.valueOf(scene[0]);
    }
}
