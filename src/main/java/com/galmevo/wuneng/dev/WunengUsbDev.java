/*
 * USB air-conditioner converter device that adds only its icon choice and home-screen shortcut to
 * the shared Wuneng device base.
 */
package com.galmevo.wuneng.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.WunengInfo;

/**
 * 悟能USB（空调转换器）设备对象.
 */
public class WunengUsbDev extends WunengDev {

    public WunengUsbDev(WunengInfo info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        // A nonzero equipment icon takes precedence; 0 means none is set, so the USB default
        // drawable is used.
        int iconRid = getEquipIconRid();
        if (iconRid != 0) {
            return iconRid;
        }
        //设备缺省图标
        return R.drawable.wung_dev_icon_wifi_usb;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        // The shortcut uses the USB launcher drawable and this device's serial number, and the
        // result of create() is passed to showCreateToast.
        LauncherHelper launcherHelper = new LauncherHelper(
                name,
                R.drawable.wung_ic_launcher_drawable_usb_wuneng, // 设备快捷方式图标替换
                new LauncherHelper.Builder() // 加入更多可以自定义的参数...
                        .setDeviceSn(getSn()));
        LauncherHelper.showCreateToast(launcherHelper.create());
    }
}
