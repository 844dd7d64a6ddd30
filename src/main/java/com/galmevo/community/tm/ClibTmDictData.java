/*
 * Extends the dictionary summary with the raw value bytes of an entry and adds a value check and a
 * text view of those bytes.
 */
package com.galmevo.community.tm;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibTmDictData extends ClibTmDictSummary {

    public byte[] mValues; //	!<  值


    /**
     * Gives the parent's field order with mValues appended last.
     */
    public static String[] memberSequence() {
        return new String[]{"mTimestamp", "mKeys", "mValues"};
    }


    @Override
    public boolean checkValid() {
        // Needs both non-empty keys and non-empty values.
        return super.checkValid() && mValues != null && mValues.length > 0;
    }

    @Override
    protected ClibTmDictData clone() throws CloneNotSupportedException {
        return (ClibTmDictData) super.clone();
    }

    public String getTextValues() {
        if (!SysUtils.Arrays.isEmpty(mValues)) {
            // Decodes with the platform default charset; otherwise an empty string is returned.
            return new String(mValues);
        }
        return "";
    }


    int getValueLength() {
        return (mValues == null) ? 0 : mValues.length;
    }

    @Override
    public String toString() {
        return "ClibTmDictData{"
                + "mTimestamp=" + mTimestamp
                + ", mKeyLength=" + getKeyLength()
                + ", mValueLength=" + getValueLength()
                + "}";
    }
}
