/*
 * Device type for the control box. It passes the type id and extension id arrays to the base type,
 * and it creates a new McbCtrlBoxInfo as each device's info object.
 */
package com.galmevo.mcbctrlbox.dev;

import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

public class McbCtrlBoxDevType extends DevType {
    public static final int SUBTYPE_CTRL_BOX = 30;
    public static final int EXTTYPE_CTRL_BOX = 254;

    public McbCtrlBoxDevType(int[] tids, int[][] etids) {
        super(tids, etids);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbCtrlBoxInfo();
    }
}
