/*
 * Describes the remote infrared device type by its super and sub id arrays, which go straight to
 * DevType, and creates a new empty McbIrrtInfo as each device's info.
 */
package com.galmevo.irrt.dev;

import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbIrrtDevType extends DevType {
    public static final int ETYPE_MCB_IRT	 = 119;

    public McbIrrtDevType(int[] superId, int[][] subId) {
        super(superId, subId);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbIrrtInfo();
    }
}
