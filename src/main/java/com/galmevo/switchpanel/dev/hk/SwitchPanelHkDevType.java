/*
 * Gives the HK switch panel its device type codes, and gives each device created under this type a
 * SwitchPanelHkInfo to hold its data.
 */
package com.galmevo.switchpanel.dev.hk;

import com.galmevo.switchpanel.data.hk.SwitchPanelHkInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 开关面板的设备类型
 */
public class SwitchPanelHkDevType extends DevType {
    public static final int MCB_SWITCH_PANEL_HK = 242;
    public static final int SUBTYPE_SWITCH_PANEL = 30;

    public SwitchPanelHkDevType(int[] types, int[][] subtypes) {
        super(types, subtypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new SwitchPanelHkInfo();
    }
}
