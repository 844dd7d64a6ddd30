/*
 * Device type that supplies a new McbNormalWnInfo as the info object for each device it matches.
 */
package com.galmevo.mcbwuneng.dev;

import com.galmevo.mcbwuneng.data.McbNormalWnInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbNormalWnDevType extends DevType {

    /**
     * Type codes for this device family; McbNormalWnSlave compares EXTTYPE_MCB_WUNENG_JD with its
     * extended type to pick an analytics event.
     */
    public static final int SUBTYPE_MCB_WUNENG = 30;
    public static final int EXTTYPE_MCB_WUNENG_KT = 48;
    public static final int EXTTYPE_MCB_WUNENG_JD = 118;

    public McbNormalWnDevType(int[] devTypes, int[][] branchTypes) {
        super(devTypes, branchTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        // Each call returns a new info instance, which McbNormalWnSlave then reads for power,
        // timer and common data.
        return new McbNormalWnInfo();
    }
}
