/*
 * Holds the timestamp and raw key bytes of a dictionary entry, with a validity check and text and
 * length views; ClibTmDictData builds on it.
 */
package com.galmevo.community.tm;

import com.galmevo.wukit.tools.system.SysUtils;

public class ClibTmDictSummary implements Cloneable {
    public int mTimestamp; //	!<  时间戳
    public byte[] mKeys; //!< 键列表

    public static String[] memberSequence() {
        return new String[]{"mTimestamp", "mKeys"};
    }


    public boolean checkValid() {
        // Valid only when the key bytes exist and are non-empty.
        return mKeys != null && mKeys.length > 0;
    }

    @Override
    protected ClibTmDictSummary clone() throws CloneNotSupportedException {
        return (ClibTmDictSummary) super.clone();
    }


    int getKeyLength(){
        // Null keys count as length 0, so toString never dereferences null.
        return (mKeys == null) ? 0 : mKeys.length ;
    }

    public String getTextKeys() {
        if (!SysUtils.Arrays.isEmpty(mKeys)) {
            // Decodes with the platform default charset; empty keys give an empty string.
            return new String(mKeys);
        }
        return "";
    }

    public int getTimestamp() {
        return mTimestamp;
    }

    @Override
    public String toString() {
        return "ClibTmDictSummary{"
                + "mTimestamp=" + mTimestamp
                + ", mKeysLength=" + getKeyLength()
                + "}";
    }
}
