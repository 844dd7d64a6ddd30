/*
 * Device type that forwards its subtype arrays to DevType and creates an empty McbBldIrtInfo for
 * each new device. That info's createDevInterface then yields the slave object.
 */
package com.galmevo.mcbbldirt.dev;

import com.galmevo.mcbbldirt.data.McbBldIrtInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 单品 红外
 */
public class McbBldIrtDevType extends DevType {

    /** 设备类型 */
    public static final int ETYPE_MCB_BLD_IRT = 0xED;

    public McbBldIrtDevType(int[] wksubs, int[][] gwsubs) {
        super(wksubs, gwsubs);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbBldIrtInfo();
    }
}
