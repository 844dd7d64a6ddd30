/*
 * Light summary of a community holding its name, id and handle; a null or empty name is replaced
 * with the localized default family name at construction.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

/**
 * 联动市局摘要底层
 *
 */
@SuppressWarnings("javadoc")
public class LnkgCommunityDigestExport {
    public String name;
    public int id;
    public int handle;

    public LnkgCommunityDigestExport(String name, int id, int handle) {
        if (!TextUtils.isEmpty(name)) {
            this.name = name;
        } else {
            this.name = CLibApplication.getAppContext().getString(R.string.linkage_family_def_name);
        }
        this.id = id;
        this.handle = handle;
    }
}
