/*
 * A linkage label with a name and the device serials it covers; containSn scans sn and gives false
 * when it is null.
 */
package com.ixnezo.clib;

/**
 *@brief 联动标签
 */
public class ClibLnkgLabel {
    public short id;
    public   String label_name;
    public long[] sn; ///< for sn. 提供扩展

    public boolean containSn(long snNum) {
        if (sn != null) {
            for (long s : sn) {
                if (s == snNum) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }
}
