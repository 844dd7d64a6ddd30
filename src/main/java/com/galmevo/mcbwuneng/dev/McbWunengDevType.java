/*
 * Device type that builds a new McbWunengInfo for each device it matches.
 */
package com.galmevo.mcbwuneng.dev;

import com.galmevo.mcbwuneng.data.McbWunengInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbWunengDevType extends DevType {

    public static final int SUBTYPE_MCB_WUNENG = 30;
    /**
     * Extended type constant that sits beside the subtype value also used by McbNormalWnDevType.
     */
    public static final int EXTTYPE_MCB_WUNENG_86 = 124;

    public McbWunengDevType(int[] devTypes, int[][] branchTypes) {
        super(devTypes, branchTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbWunengInfo();
    }
}
