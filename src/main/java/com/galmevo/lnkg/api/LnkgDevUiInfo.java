/*
 * Holds a device id, display name and two icon paths. The fields are private, set only by the
 * constructor and have no setters. The lite icon getter routes its value through
 * SysUtils.Text.stringNotNull, while the other getters return the stored fields as they are.
 */
package com.galmevo.lnkg.api;

import com.galmevo.wukit.tools.system.SysUtils;

public class LnkgDevUiInfo {

    private String mDeviceId;
    private String mIconPath;
    private String mLiteIconPath;
    private String mName;

    public LnkgDevUiInfo(String deviceId, String name, String iconPath, String liteIconPath) {
        this.mDeviceId = deviceId;
        this.mName = name;
        this.mIconPath = iconPath;
        this.mLiteIconPath = liteIconPath;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public String getLiteIconPath() {
        return SysUtils.Text.stringNotNull(mLiteIconPath);
    }

    public String getName() {
        return mName;
    }
}
