/*
 * Provides static helpers for finding linkage devices. getAllDevInfoVirtual flattens the user's
 * device list so that each master is followed by virtual entries built from its slaves.
 * isHasDevByTypes scans a device list against a sub_type to ext_type filter and returns true at
 * the first match that passes the online and support test in highLightAlarmDev.
 */
package com.galmevo.linkage.muduleslist;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.galmevo.linkagecustom.datas.LnkgCustomUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LnkModuleUtils {

    /**
     * 获取所有设备 包括子设备
     */
    public static ArrayList<DevInfo> getAllDevInfoVirtual() {
        // The master is added before its virtual slaves, so each group stays together in order.
        final ArrayList<DevInfo> devices = new ArrayList<DevInfo>();
        ArrayList<DevInfo> tmpDefDevs = UserManager.getAllDevInfo(false);
        if (tmpDefDevs == null) {
            // A null list from UserManager is passed on as null rather than an empty list, so
            // callers must check for it.
            return null;
        } else {
            for (DevInfo dev : tmpDefDevs) {
                devices.add(dev);
                if (dev.num_slave > 0) {
                    for (int j = 0; j < dev.num_slave; j++) {
                        // Takes the first num_slave entries of getObjs() and casts each one to
                        // Slave.
                        Slave virtualSlv = (Slave) dev.getObjs()[j];
                        DevInfo virtualDev = dev.buildRFSlaveVirtualLkDev(virtualSlv);
                        devices.add(virtualDev);
                    }
                }
            }
            return devices;
        }
    }

    public static boolean isHasDevByTypes(List<DevInfo> allDev, HashMap<Integer, ArrayList<Integer>> typeMap, boolean onLine) {
        if (LnkgCustomUtils.isEmpty(allDev)) {
            return false;
        }
        for (DevInfo devInfo : allDev) {

            // Map values filter by ext_type: a null or empty list accepts any ext_type, and a
            // non-empty list needs devInfo.ext_type to be in it.
            if (typeMap.containsKey(devInfo.sub_type)) {
                ArrayList<Integer> extType = typeMap.get(devInfo.sub_type);

                if ((extType != null && extType.size() > 0 && extType
                        .contains(devInfo.ext_type))
                        || (extType == null)
                        || (extType != null && extType.size() <= 0)) {

                    // 子设备状态为0或1时跳过
                    if (devInfo.is_slave
                            && (devInfo.obj_status == 0 || devInfo.obj_status == 1)) {
                        continue;
                    } else {
                        // The scan stops at the first device that passes, and devices that fail
                        // are simply skipped.
                        if (highLightAlarmDev(devInfo, onLine)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * When onLine is false, any device that reached this point counts. Otherwise a master must be
     * online and support La, and a slave must have obj_status 2 and support La. For example, a
     * slave with status 3 fails.
     */
    private static boolean highLightAlarmDev(DevInfo devInfo, boolean onLine) {
        if (!onLine) {
            return true;
        } else {
            if (!devInfo.is_slave && devInfo.is_online && devInfo.isSupportLa()) {
                return true;
            } else if (devInfo.is_slave && devInfo.obj_status == 2 && devInfo.isSupportLa()) {
                return true;
            }
        }
        return false;
    }
}
