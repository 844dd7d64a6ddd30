/*
 * Template list made of a modification time and an array of URLs. clone gives the copy its own URL
 * array through Arrays.copyOf, and getUrls returns null when no array is set.
 */
package com.galmevo.lnkg.data;

import java.util.Arrays;
import java.util.List;

public class ClibLnkgTemplate implements Cloneable {
    
    public int mModifyTime;
    public String[] mUrls;

    public static String[] memberSequence() {
        return new String[]{
                "mModifyTime",
                "mUrls",
        };
    }
    
    @Override
    public ClibLnkgTemplate clone() throws CloneNotSupportedException {
        ClibLnkgTemplate clibLnkgTemplate = (ClibLnkgTemplate) super.clone();
        if (mUrls != null)
            clibLnkgTemplate.mUrls = Arrays.copyOf(mUrls, mUrls.length);
        return clibLnkgTemplate;
    }

    public int getTimestamp() {
        return mModifyTime;
    }

    public List<String> getUrls() {
        // Fixed-size list view backed by mUrls, not a copy.
        return mUrls == null ? null : Arrays.asList(mUrls);
    }

}
