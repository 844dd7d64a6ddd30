/*
 * Device type that creates an empty HlsLockInfo as its device info object. The subtype tables are
 * supplied by the caller, and the subtype and external type codes are exposed as constants.
 */
package com.galmevo.hlslock.dev;

import com.galmevo.hlslock.data.HlsLockInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class HlsLockDevType extends DevType {

    public static final int SUBTYPE_HLS_LOCK = 30;

    public static final int EXTTYPE_HLS_LOCK = 0xBE;

    public HlsLockDevType(int[] subtypeMajor, int[][] subtypeMinor) {
        super(subtypeMajor, subtypeMinor);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new HlsLockInfo();
    }
}
