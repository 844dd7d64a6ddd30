/*
 * Builds a pop-up menu entry for a home-screen shortcut and handles a click on it. A click is
 * recognised by comparing the clicked label with the string resource used to build the entry. On a
 * match, the device type and the Slave or DevInfo for the handle are looked up, a launcher
 * shortcut is created with their serial numbers, and a toast reports the outcome.
 */
package com.ixnezo.view.popmenu;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.pagehelper.LauncherHelper;

/**
 * 弹出菜单帮助类
 */
public final class PopMenuItemHelper {


    public static PopMenuItem buildLauncherShortcutItem() {
        return new PopMenuItem(R.drawable.more_menu_24_hour_curve, CLibApplication.getAppContext().getString(R.string.make_desk_short_cut));
    }

    /**
     * 处理点击快捷方式项
     * 
     * @param item 点击的弹出项
     * @param handle 当前设备句柄
     * @return 若点击事件被处理则返回true，否则false
     */
    public static boolean onClickShortcutItem(String item, int handle) {

        boolean handled = false;

        if (CLibApplication.getAppContext().getString(R.string.make_desk_short_cut).equals(item)) {
            // 点击了桌面快捷方式项

            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(handle);
            // An object handle is resolved to a Slave and any other handle to a DevInfo, so
            // exactly one of the two lookups runs.
            Slave slave = MyUtils.isObjHandle(handle) ? MyUtils.getSlaveBySlaveHandle(handle, false) : null;
            DevInfo devInfo = MyUtils.isObjHandle(handle) ? null : MyUtils.getDevByHandle(handle, false);

            // A missing device gives a serial of 0; for a Slave, the serial of its dev_info
            // replaces the master serial.
            long slaveSn = slave != null ? slave.sn : 0l;
            long masterSn = devInfo != null ? devInfo.sn : 0l;
            if (slave != null && slave.dev_info != null) {
                masterSn = slave.dev_info.sn;
            }

            boolean succ = false;
            if (dev != null) {
                succ = new LauncherHelper.Builder(CLibApplication.getAppContext(),
                        WuDev.getDeviceName(handle, true), dev.getLauncherDrawableRes(handle))
                        .setDeviceSn(slaveSn).setMasterDeviceSn(masterSn).create();
            }

            // The toast is shown and the click counts as handled even when no device type was
            // found and no shortcut was made.
            LauncherHelper.showCreateToast(succ);
            handled = true;
        }

        return handled;
    }

}
