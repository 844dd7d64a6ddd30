/*
 * Static helpers that read phone build info and device lists from UserManager and the native CLib
 * probe list.
 */
package com.ixnezo.utils;

import android.os.Build;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LinkageLanInfo;
import com.ixnezo.common.UserManager;

/**
 * 设备与手机相关的工具。
 */
public class DevUtils {

    /** 手机的描述: 厂商和型号 */
    public static String getPhoneDesc() {
        String desc = Build.MANUFACTURER + " " + Build.MODEL;
        // trim removes the extra space when the manufacturer or the model is empty.
        return desc.trim();
    }

    /** 是否有可加入联动的新S3网关 */
    public static boolean hasNewS3GwDev() {
        // Returns true as soon as any master device reports isNewS3GwDev; a null list or null
        // entries count as none.
        DevInfo[] devs = UserManager.sharedUserManager().getAllMasterDevInfo();
        if (devs != null) {
            for (DevInfo dev : devs) {
                if (dev != null && dev.isNewS3GwDev()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 局域网扫描到的设备的联动信息, 没有扫描到时为null */
    public static LinkageLanInfo getLanDevInfo(long sn) {
        LanDevInfo[] infos = CLib.ClGetProbeList();
        if (infos != null) {
            for (LanDevInfo info : infos) {
                if (info != null && info.dev_sn == sn) {
                    // The first probe entry matching sn wins, and its la_info is returned as it
                    // is.
                    return info.la_info;
                }
            }
        }
        return null;
    }
}
