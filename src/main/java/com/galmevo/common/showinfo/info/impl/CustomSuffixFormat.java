/*
 * Appends a fixed suffix to the text of the first scene argument and ignores value; a null scene
 * or null first entry gives empty text.
 */
package com.galmevo.common.showinfo.info.impl;

import android.support.annotation.NonNull;

public class CustomSuffixFormat implements IFormat
{
    private String mSuffix;

    public CustomSuffixFormat(String suffix)
    {
        // A null suffix is stored as empty.
        mSuffix = suffix == null ? "" : suffix;
    }

    @Override
    @NonNull
    public String format(Object value, Object ... scene)
    {
        return scene != null && scene[0] != null ? scene[0].toString() + mSuffix : "";
    }
}
