/*
 * Device type for the union-control switch panel; each device created under it gets a plain
 * SwitchPanelInfo with no variant-specific data.
 */
package com.galmevo.switchpanel.dev.union;

import com.galmevo.switchpanel.data.SwitchPanelInfo;
import com.galmevo.wukit.dev.DevType;

/**
 * 联控开关面板设备类型
 */
public class SwitchPanelUnionDevType extends DevType {
    public static final int MCB_SWITCH_PANEL_UNION = 232;
    public static final int SUBTYPE_SWITCH_PANEL = 30;

    public SwitchPanelUnionDevType(int[] types, int[][] subtypes) {
        super(types, subtypes);
    }

    @Override
    public SwitchPanelInfo createDevInfo() {
        return new SwitchPanelInfo();
    }
}
