/*
 * Gives the base DevType its sub-type and ext-type tables and creates each device's info as a
 * fresh McbBoltInfo.
 */
package com.galmevo.bolt.dev;

import com.galmevo.bolt.data.McbBoltInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 门锁设备类型
 */
public class McbBoltDevType extends DevType {
    /**
     * 子设备类型表示门锁
     */
    public static final int SUBTYPE_MCB_BOLT = 30;
    /**
     * 扩展设备类型表示专有设备门锁
     */
    public static final int EXTTYPE_MCB_BOLT = 35;

    public McbBoltDevType(int[] sub_type, int[][] ext_type) {
        super(sub_type, ext_type);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // A new object is returned on every call.
        return new McbBoltInfo();
    }

}
