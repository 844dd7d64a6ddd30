/*
 * Device type for the 10-way scene panel: it holds the panel's type constants and makes every
 * created device info a ScpnInfo.
 */
package com.galmevo.scpn.dev.t10;

import com.galmevo.scpn.data.ScpnInfo;
import com.galmevo.wukit.dev.DevType;

/**
 * 联动面板 10路型号实现。
 */

public class ScpnT10DevType extends DevType {
    public static final int EXTTYPE_SCENE_PANEL_YS = 0xB3;

    /**
     * 联动面板 10路型号
     */
    public static final int EXTTYPE_SCENE_PANEL_T10 = 0x9a;
    /**
     * 联动面板 主类型
     */
    public static final int SUBTYPE_SCENE_PANEL = 30;


    public ScpnT10DevType(int[] typeList, int[][] iconsList) {
        super(typeList, iconsList);
    }


    /**
     * Each call returns a new, empty ScpnInfo.
     */
    @Override
    public ScpnInfo createDevInfo() {
        return new ScpnInfo();
    }
}
