/*
 * Registers the Wi-Fi curtain device type with its extension and subtype codes, and supplies a
 * WifiCurtainInfo as the data holder for each new device.
 */
package com.galmevo.curtain.dev;

import com.galmevo.curtain.data.WifiCurtainInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class WifiCurtainDevType extends DevType {
    // 扩展类型
    public static final int EXTTYPE_WIFI_CURTAIN = 1;

    // 子类型
    public static final int SUBTYPE_WIFI_CURTAIN = 101;

    public WifiCurtainDevType(int[] extTypes, int[][] dSubTypes) {
        super(extTypes, dSubTypes);
    }
    @Override
    public DevInfoInterface createDevInfo() {
        // A new empty info object is returned on every call.
        return new WifiCurtainInfo();
    }
}
