/*
 * Door-magnet device type that holds the numeric subtype and extended-type codes and produces
 * DoorMagnetInfo as its device-info object.
 */
package com.galmevo.mcbdoormagnet.dev;

import com.galmevo.mcbdoormagnet.data.DoorMagnetInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class DoorMagnetDevType extends DevType {
    // 子设备通用类型值
    public static final int SUBTYPE_DOOR_MAGNET = 30;
    // 子设备扩展类型值
    public static final int EXTTYPE_DOOR_MAGNET_V1 = 36;
    public static final int EXTTYPE_HM_MAGNET = 39;
    public static final int EXTTYPE_DOOR_MAGNET_V2 = 43;
    public static final int EXTTYPE_YL_MAGNET = 67;

    public DoorMagnetDevType(int[] main, int[][] submode) {
        super(main, submode);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // DoorMagnetInfo is also the type that DoorMagnetSlave's constructor takes.
        return new DoorMagnetInfo();
    }
}
