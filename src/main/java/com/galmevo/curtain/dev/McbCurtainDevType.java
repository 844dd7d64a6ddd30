/*
 * Device type for Macbee curtains. The extended-type and version ranges pass straight to DevType,
 * and createDevInfo returns a new McbCurtainInfo on each call. That info's generator then turns
 * extended type 59 into a battery-powered slave.
 */
package com.galmevo.curtain.dev;

import com.galmevo.curtain.data.McbCurtainInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 射频电机类型
 *
 */
public class McbCurtainDevType extends DevType {
    /** 射频窗帘扩展类型 */
    public final static int EXTTYPE_MCB_CURTAIN = 66;
    public final static int SUBTYPE_MCB_CURTAIN = 30;
    /** 电池供电射频窗帘扩展类型 */
    public final static int EXTTYPE_MCB_CURTAIN_ZH = 59;

    public McbCurtainDevType(int[] extTypeRange, int[][] newVerRange) {
        super(extTypeRange, newVerRange);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbCurtainInfo();
    }
}
