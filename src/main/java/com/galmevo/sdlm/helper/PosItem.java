/*
 * Models one grid position and the devices bound to it. devs is ordered, and the first entry whose
 * enable flag is set counts as the primary device for every take and isPrimary query. enableSn
 * moves a re-enabled entry to the end and can drop the others. disableSn clears a flag but keeps
 * the entry, and removeSn deletes the entry. DevItem.buildDevItem resolves an sn to its handle and
 * gateway handle through SdlModule.
 */
package com.galmevo.sdlm.helper;

import com.galmevo.mcblight.dev.McbLightSlave;
import com.galmevo.sdlm.SdlModule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class PosItem {
    public int row;
    public int col;

    public PosItem() {

    }

    public PosItem(int row, int col) {
        this.row = row;
        this.col = col;
    }

    /**
     * Row-major key for a grid W columns wide. For example, W = 8, row 2, col 3 gives 8*2+3 = 19.
     * Keys stay unique only while col is below W.
     */
    public int getKey(int W) {
       return W * row + col;
    }


    public List<DevItem> devs = new ArrayList<>();

    /**
     * Compares against the first enabled entry only. If a later enabled entry has this sn, the
     * method still returns false.
     */
    public boolean isPrimary(long sn) {
        if (devs != null && !devs.isEmpty()) {
            for (DevItem dev : devs) {
                if (dev.enable) {
                    return dev.sn == sn;
                }
            }
        }
        return false;
    }

    public boolean isRelation() {
        if (devs != null && !devs.isEmpty()) {
            for (DevItem dev : devs) {
                if (dev.enable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns 0 when no entry is enabled. takePrimaryHandle and takePrimaryGwHandle use 0 the same
     * way, and takePrimaryItem uses null.
     */
    public long takePrimarySn() {
        if (devs != null && !devs.isEmpty()) {
            for (DevItem dev : devs) {
                if (dev.enable) {
                    return dev.sn;
                }
            }
        }
        return 0;
    }

    public DevItem takePrimaryItem() {
        if (devs != null && !devs.isEmpty()) {
            for (DevItem dev : devs) {
                if (dev.enable) {
                    return dev;
                }
            }
        }
        return null;
    }

    public int takePrimaryHandle() {
        if (devs != null && !devs.isEmpty()) {
            for (DevItem dev : devs) {
                if (dev.enable) {
                    return dev.handle;
                }
            }
        }
        return 0;
    }

    public int takePrimaryGwHandle() {
        if (devs != null && !devs.isEmpty()) {
            for (DevItem dev : devs) {
                if (dev.enable) {
                    return dev.gwHandle;
                }
            }
        }
        return 0;
    }

    public boolean disableSn(long sn) {
        if (devs != null && !devs.isEmpty()) {
            for (DevItem dev : devs) {
                if (dev.sn == sn && dev.enable) {
                    dev.enable = false;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only an entry with this sn that is currently disabled is switched on. If the sn is absent or
     * already enabled, index ends at devs.size() and nothing changes. Example: with devs [A on, B
     * off], enableSn(B, false) gives [A on, B on], and enableSn(B, true) gives [B on]. Because the
     * entry is appended, A stays primary unless exclusive is set.
     */
    public boolean enableSn(long sn, boolean exclusive) {
        if (devs != null && !devs.isEmpty()) {
            int index = 0;
            for (; index < devs.size(); index++) {
                DevItem item = devs.get(index);
                if (item.sn == sn && !item.enable) {
                    item.enable = true;
                    break;
                }
            }
            if (index < devs.size()) {
                DevItem item = devs.remove(index);
                if (exclusive) {
                    devs.clear();
                }
                devs.add(item);
                return true;
            }
        }
        return false;
    }

    public boolean containSn(long sn) {
        if (devs != null && !devs.isEmpty()) {
            for (DevItem dev : devs) {
                if (dev.sn == sn && dev.enable) {
                    return true;
                }
            }
        }
        return false;
    }

    // 是否和当前位置已经有关联
    public boolean checkConflictSn(long sn) {
        if (devs == null || devs.isEmpty()) {
            return false;
        }
        boolean containStack = false;
        boolean containReplace = false;
        for (DevItem item : devs) {
            if (item.enable) {
                containStack = true;
            }
            if (item.sn == sn && !item.enable) {
                containReplace = true;
            }
            if (containStack && containReplace) {
                break;
            }
        }
        return containReplace && containStack;
    }

    /**
     * Counts disabled entries too, unlike isRelation.
     */
    public boolean existSn() {
        return devs != null && !devs.isEmpty();
    }

    /**
     * Removes the first entry with this sn, whatever its flag. Returning right after remove keeps
     * the for-each loop from stepping on over the changed list.
     */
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

    static class DevItem {
        // 显示关联设备
        public boolean enable;
        public int handle;
        public long sn;
        public int gwHandle;

        public DevItem(long sn) {
            this.sn = sn;
        }

        /**
         * Returns null when the sn is not a known light slave or, when filter is set, when the
         * slave is unbound. bind becomes the entry's initial enable flag.
         */
        public static DevItem buildDevItem(long sn, boolean bind, boolean filter) {
            McbLightSlave slave = SdlModule.findLightSlaveBySn(sn);
            if (slave == null) {
                return null;
            }
            if (filter && slave.isUnBound()) {
                return null;
            }
            DevItem item = new DevItem(sn);
            item.handle = slave.getHandle();
            item.gwHandle = slave.getMasterHandle();
            item.enable = bind;
            return item;
        }
    }
}
