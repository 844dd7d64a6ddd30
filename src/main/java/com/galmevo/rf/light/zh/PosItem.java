/*
 * Models one grid cell at a row and column that holds an ordered list of device entries, each with
 * a serial and an enable flag. The first enabled entry in list order is the cell's primary device,
 * which isPrimary, isRelation and the takePrimary methods all scan for, so list order matters.
 * enableSn moves a re-enabled entry to the end, and with override drops all other entries;
 * disableSn only clears the flag and keeps the entry.
 */
package com.galmevo.rf.light.zh;

import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PosItem {
    public int row;
    public int col;
    public List<DevItem> devs = new ArrayList<>();

    public PosItem() {}

    public PosItem(int row, int col) {
        this.row = row;
        this.col = col;
    }

    static class DevItem {
        public long sn;
        public int handle;
        public int gwHandle;
        public boolean enable;

        public DevItem(long sn) {
            this.sn = sn;
        }

        /**
         * Looks the serial up through UserManager and returns null unless the object is a Slave
         * and, when filter is true, slaveBelongsGateway() holds; gwHandle comes from dev_info's
         * handle when present, otherwise from masterDevHandle.
         */
        public static DevItem buildDevItem(long sn, boolean enable, boolean filter) {
            Obj obj = UserManager.sharedUserManager().findPriorObjBySn(sn);
            DevItem item = null;
            if (obj instanceof Slave) {
                if (!filter || obj.slaveBelongsGateway()) {
                    item = new DevItem(sn);
                    item.handle = obj.handle;
                    Slave s = (Slave) obj;
                    if (s.dev_info != null) {
                        item.gwHandle = s.dev_info.handle;
                    } else {
                        item.gwHandle = s.masterDevHandle;
                    }
                    item.enable = enable;
                }
            }
            return item;
        }
    }

    /**
     * Flattens the position to one index, for example row 2, col 3 with col_cnt 5 gives 13; keys
     * stay distinct only while col is below col_cnt.
     */
    public int getKey(int col_cnt) {
        return row * col_cnt + col;
    }

    public boolean containSn(long sn) {
        if (devs == null || devs.isEmpty()) {
            return false;
        }

        for (DevItem dev : devs) {
            if (dev.sn == sn && dev.enable) {
                return true;
            }
        }

        return false;
    }

    /**
     * True only when sn belongs to the first enabled entry; a later enabled entry with that serial
     * does not count, and with nothing enabled the result is false.
     */
    public boolean isPrimary(long sn) {
        if (devs == null || devs.isEmpty()) {
            return false;
        }

        for (DevItem dev : devs) {
            if (dev.enable) {
                return dev.sn == sn;
            }
        }

        return false;
    }


    public boolean isRelation() {
        if (devs == null || devs.isEmpty()) {
            return false;
        }

        for (DevItem dev : devs) {
            if (dev.enable) {
                return true;
            }
        }

        return false;
    }

    //移除指定sn的设备
    public boolean removeSn(long sn) {
        if (!devs.isEmpty()) {
            for (DevItem dev : devs) {
                if (dev.sn == sn) {
                    devs.remove(dev);
                    return true;
                }
            }
        }

        return false;
    }

    //启用指定sn的设备，override为true时清除其他设备
    public boolean enableSn(long sn, boolean override) {
        if (devs == null || devs.isEmpty()) {
            return false;
        }

        int i;
        // Only a matching entry that is currently disabled stops the loop; if the serial is absent
        // or already enabled, i ends at devs.size() and false is returned.
        for (i=0; i<devs.size(); i++) {
            DevItem dev = devs.get(i);
            if (dev.sn == sn && !dev.enable) {
                dev.enable = true;
                break;
            }
        }
        if (i < devs.size()) {
            // Removing and re-adding puts the entry last, so it becomes primary only if no earlier
            // entry is enabled; with override, clear() leaves it as the sole entry.
            DevItem clone = devs.remove(i);
            if (override) {
                devs.clear();
            }
            devs.add(clone);
            return true;
        }

        return false;
    }

    //把关联的设备设置为失效
    public boolean disableSn(long sn) {
        if (devs == null || devs.isEmpty()) {
            return false;
        }

        for (DevItem dev : devs) {
            if (dev.sn == sn && dev.enable) {
                dev.enable = false;
                return true;
            }
        }

        return false;
    }

    /**
     * True when some entry is enabled and sn is present but disabled; with [A enabled, B
     * disabled], B gives true while A gives false.
     */
    public boolean checkConflictSn(long sn) {
        if (devs == null || devs.isEmpty()) {
            return false;
        }

        boolean hasEnable = false;
        boolean hasTarget = false;
        for (DevItem dev : devs) {
            if (dev.enable) {
                hasEnable = true;
            }
            if (dev.sn == sn) {
                if (!dev.enable) {
                    hasTarget = true;
                }
            }
            if (hasEnable && hasTarget) {
                break;
            }
        }

        return hasEnable && hasTarget;
    }

    /**
     * Returns 0 when the list is empty or nothing is enabled; the handle, gateway handle and item
     * variants below follow the same rule with 0 or null.
     */
    public long takePrimarySn() {
        if (devs == null || devs.isEmpty()) {
            return 0;
        }

        for (DevItem dev : devs) {
            if (dev.enable) {
                return dev.sn;
            }
        }

        return 0;
    }

    public int takePrimaryHandle() {
        if (devs == null || devs.isEmpty()) {
            return 0;
        }

        for (DevItem dev : devs) {
            if (dev.enable) {
                return dev.handle;
            }
        }

        return 0;
    }

    public int takePrimaryGwHandle() {
        if (devs == null || devs.isEmpty()) {
            return 0;
        }

        for (DevItem dev : devs) {
            if (dev.enable) {
                return dev.gwHandle;
            }
        }

        return 0;
    }

    public DevItem takePrimaryItem() {
        if (devs == null || devs.isEmpty()) {
            return null;
        }

        for (DevItem dev : devs) {
            if (dev.enable) {
                return dev;
            }
        }

        return null;
    }

    /**
     * Counts entries whatever their enable flag, unlike isRelation.
     */
    public boolean existSn() {
        return devs != null && !devs.isEmpty();
    }
}
