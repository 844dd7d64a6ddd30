/*
 * Device type for the 86-box switch. It fixes the branch id used for grouping and creates a
 * home-screen launcher shortcut for a serial number. Its icon is a per-device equipment icon when
 * one exists.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

/**
 * Describe: 86盒智能开关设备类
 */
public class Wuneng86Dev extends WunengDev {

    public Wuneng86Dev(WunengInfo info) {
        super(info);
    }

    @Override
    public String branchId() {
        return "branch.Wn86BoxDev";
    }

    @Override
    public void createLauncher(@NonNull String sn) {
        int iconRid = R.drawable.wung_ic_launcher_drawable_wifi_86;
        LauncherHelper helper = new LauncherHelper(sn, iconRid, new LauncherHelper.Builder().setDeviceSn(getSn()));
        // The result of create() goes straight to the toast helper, so the user sees the outcome
        // of creating the shortcut.
        LauncherHelper.showCreateToast(helper.create());
    }

    @Override
    public int getIconRid() {
        int iconRid = getEquipIconRid();
        // Zero means no equipment icon is set, so the default 86-box Wi-Fi icon is used instead.
        if (iconRid != 0) {
            return iconRid;
        }
        return R.drawable.wung_dev_icon_wifi_86;
    }
}
