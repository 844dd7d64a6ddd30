/*
 * Describes the Wi-Fi AC controller device type and its type constants; for every device it
 * matches, it creates an empty WifiAcCtrlInfo to be filled in later.
 */
package com.galmevo.centercontroller.dev;

import com.galmevo.centercontroller.data.WifiAcCtrlInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class WifiAcCtrlDevType extends DevType {
    public static final int SUBTYPE_WIFI_AC_CTRL = 0xff;
    public static final int EXTTYPE_WIFI_AC_CTRL = 0x37;

    public WifiAcCtrlDevType(int[] extType, int[][] subType) {
        super(extType, subType);
    }


    @Override
    public DevInfoInterface createDevInfo() {
        return new WifiAcCtrlInfo();
    }
}
